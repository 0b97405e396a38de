/*
 * Feeds Category names to an adapter view, using one layout for the closed view and another for
 * the drop-down rows. Both paths go through one binding method that reuses a recycled row or
 * inflates a new one, then sets the title text from the item at that position.
 */
package pl.evrinia.Evrinia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.evrinia.Evrinia.data.models.Category;

public class CategoriesAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    protected List<Category> mItemsList = new ArrayList<>();

    public CategoriesAdapter(Context context, List<Category> items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // are not seen here.
        mItemsList.addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, R.layout.item_category);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, R.layout.item_category_dropdown);
    }

    /**
     * Any layout passed in must contain a TextView with id textview_title, because it is looked up
     * and used without a null check.
     */
    public View getView(int position, View convertView, ViewGroup parent, int itemLayoutId) {
        View itemView = convertView;
        // A recycled row is reused as is, so only the title must be rebound for each position.
        if (itemView == null) {
            itemView = mInflater.inflate(itemLayoutId, parent, false);
        }


        TextView titleTextView = itemView.findViewById(R.id.textview_title);
        titleTextView.setText(getItem(position).getName());

        return itemView;
    }

    @Override
    public int getCount() {
        return mItemsList.size();
    }

    @Override
    public Category getItem(int position) {
        return mItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever the list order or size changes.
        return position;
    }
}
