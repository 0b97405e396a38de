/*
 * Template for fragments: onCreateView inflates the subclass's layout without attaching it to the
 * container, then calls bindViews and then setupViews, so setup code can use the views found while
 * binding.
 */
package pl.evrinia.Evrinia.misc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutRes(), container, false);
        bindViews(view);
        setupViews(view);
        return view;
    }

    protected abstract int getLayoutRes();

    protected void bindViews(final View view) {}

    protected void setupViews(final View view) {

    }

}
