/*
 * Fragment that stores whether it has focus and reports every change through onFocusChange.
 * onViewCreated replays the stored state, so focus set before the view existed still reaches the
 * subclass once its views are ready.
 */
package pl.evrinia.Evrinia.misc;

import android.os.Bundle;
import android.view.View;

public abstract class FocusFragment extends BaseFragment {

    private boolean mIsFocused;

    public void setFocused(boolean focused) {
        mIsFocused = focused;
        onFocusChange(focused);
    }

    protected boolean isFocused() {
        return mIsFocused;
    }

    protected void onFocusChange(boolean focused) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        onFocusChange(isFocused());
    }
}
