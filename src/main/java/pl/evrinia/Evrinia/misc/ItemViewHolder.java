/*
 * ViewHolder that keeps the item it shows and forwards clicks to an optional listener. The
 * constructor calls bind once for view lookups, and setItem stores the item before calling
 * setupViews to fill those views. The holder does not register itself as a click listener, so
 * onClick only fires for views that were given it as their listener.
 */
package pl.evrinia.Evrinia.misc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected T mItem;

    protected ItemClickListener<T> mClickListener;

    public ItemViewHolder(View itemView) {
        this(itemView, null);
    }

    public ItemViewHolder(View itemView, ItemClickListener<T> listener) {
        super(itemView);
        mClickListener = listener;
        bind(itemView);
    }

    protected void bind(View view) {

    }

    public void setItem(T item) {
        mItem = item;
        setupViews(itemView);
    }

    protected void setupViews(View view) {

    }

    @Override
    public void onClick(View v) {
        // The click is ignored when no listener was given or when no item has been set yet.
        if (mClickListener != null && mItem != null) {
            mClickListener.onItemClicked(mItem);
        }
    }
}
