/*
 * Feeds a ViewPager with one fragment per list item, built by the subclass through getFragmentFor.
 * Fragments are cached per position under weak references, so a cached fragment can still be
 * garbage collected and is then rebuilt on the next getItem. setData replaces the list, drops the
 * cache and notifies the pager, and because getItemPosition answers POSITION_NONE the pager
 * discards its current pages and asks for new ones.
 */
package pl.evrinia.Evrinia.misc;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerAdapter<T, F extends Fragment> extends FragmentStatePagerAdapter {

    protected SparseArray<WeakReference<F>> mFragmentsArray = new SparseArray<>();
    protected List<T> mItemsList = new ArrayList<>();

    public BasePagerAdapter(FragmentManager fm, List<T> items) {
        super(fm);
        setData(items);
    }

    public void setData(List<T> items) {
        mItemsList.clear();
        clearFragments();
        // A null list leaves the adapter empty, with a count of 0, instead of throwing.
        if (items != null) {
            mItemsList.addAll(items);
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public F getItem(int position) {
        WeakReference<F> weak = mFragmentsArray.get(position);
        F fragment = weak != null ? weak.get() : null;
        // Both a missing cache entry and a referent that has been collected lead to a fresh
        // fragment for the item at this position.
        if (fragment == null) {
            fragment = getFragmentFor(getItemAt(position));
            weak = new WeakReference<>(fragment);
            mFragmentsArray.put(position, weak);
        }
        return fragment;
    }

    protected abstract F getFragmentFor(T item);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cache entry goes when the pager destroys the page, so the next getItem for that
        // position builds a new fragment.
        mFragmentsArray.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // After setData no shown fragment belongs to the new items, so every page is rebuilt.
        return POSITION_NONE;
    }

    public void clearFragments() {
        mFragmentsArray.clear();
    }

    /**
     * A position outside 0 to getCount()-1 throws IndexOutOfBoundsException.
     */
    public T getItemAt(int position) {
        return mItemsList.get(position);
    }

    @Override
    public int getCount() {
        return mItemsList.size();
    }

}
