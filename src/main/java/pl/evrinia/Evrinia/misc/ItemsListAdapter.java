/*
 * Base RecyclerView adapter over an in-memory list. Subclasses create the ItemViewHolders, usually
 * with the shared inflater and click listener, and onBindViewHolder hands each holder its item
 * through setItem. setData swaps the whole list and refreshes every row.
 */
package pl.evrinia.Evrinia.misc;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemsListAdapter<T> extends RecyclerView.Adapter<ItemViewHolder<T>> {

    protected final Context mContext;
    protected final LayoutInflater mInflater;

    protected List<T> mItemsList = new ArrayList<>();
    protected ItemClickListener<T> mClickListener;

    public ItemsListAdapter(Context context) {
        this(context, null);
    }

    public ItemsListAdapter(Context context, ItemClickListener<T> clickListener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mClickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder<T> holder, int position) {
        holder.setItem(getItemAt(position));
    }

    public void setData(List<T> items) {
        mItemsList.clear();
        // Unlike BasePagerAdapter.setData, a null list throws a NullPointerException here, after
        // the old items have already been cleared.
        mItemsList.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException.
     */
    public T getItemAt(int position) {
        return mItemsList.get(position);
    }

    @Override
    public int getItemCount() {
        return mItemsList.size();
    }
}
