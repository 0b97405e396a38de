/*
 * List adapter for question packages. It pairs each package with a count entry looked up by
 * package id. setData swaps the count map and the package list together, so rows are never bound
 * against counts from an earlier load. Each row shows the package name, its total question count,
 * a progress text and a progress bar. The bar's maximum is the downloaded count (second value of
 * the pair) and its progress is the correct count (first value). A package with no entry in the
 * map shows 0 for both.
 */
package pl.evrinia.Evrinia.modules.education;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.models.Package;
import pl.evrinia.Evrinia.misc.ItemClickListener;
import pl.evrinia.Evrinia.misc.ItemViewHolder;
import pl.evrinia.Evrinia.misc.ItemsListAdapter;

public class PackagesListAdapter extends ItemsListAdapter<Package> {

    /**
     * Maps package id to a pair of (correct count, downloaded count); it is owned by the adapter
     * and refilled on every setData.
     */
    private HashMap<Long, Pair<Integer, Integer>> mCountMap = new HashMap<>();

    public PackagesListAdapter(Context context, ItemClickListener<Package> listener) {
        super(context, listener);
    }

    /**
     * Entries are copied into the adapter's own map, so later changes to the caller's map are not
     * seen. The counts are replaced before super.setData so the new packages are bound against the
     * new counts.
     */
    public void setData(List<Package> packages, Map<Long, Pair<Integer, Integer>> countMap) {
        mCountMap.clear();
        mCountMap.putAll(countMap);
        super.setData(packages);
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from item_package without attaching it to the parent; the
        // RecyclerView attaches it itself.
        View itemView = mInflater.inflate(R.layout.item_package, parent, false);
        return new PackageViewHolder(itemView, mClickListener);
    }

    protected class PackageViewHolder extends ItemViewHolder<Package> {

        private TextView mTitleTextView;
        private TextView mDetailsTextView;
        private TextView mProgressTextView;
        private ProgressBar mProgressBar;
        private View mLockLayout;

        /**
         * Downloaded count of the bound package, cached per holder in setItem and used for both
         * the progress text and the bar maximum.
         */
        protected int mDownloadedCount;

        public PackageViewHolder(View itemView, ItemClickListener<Package> clickListener) {
            super(itemView, clickListener);
        }

        @Override
        protected void bind(View itemView) {
            mTitleTextView = itemView.findViewById(R.id.textview_title);
            mDetailsTextView = itemView.findViewById(R.id.textview_details);
            mProgressTextView = itemView.findViewById(R.id.textview_progress);
            mProgressBar = itemView.findViewById(R.id.progressbar_progress);
            mLockLayout = itemView.findViewById(R.id.layout_lock);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setItem(Package item) {
            // The count is stored before super.setItem so it is already current if the base class
            // lays out the views during that call.
            Pair<Integer, Integer> pair = mCountMap.get(item.getId());
            mDownloadedCount = (pair != null) ? pair.second : 0;
            super.setItem(item);
        }

        @Override
        protected void setupViews(View itemView) {
            mTitleTextView.setText(mItem.getName());
            mDetailsTextView.setText(getDetails());
            int correct = getCorrect();
            mProgressTextView.setText(getProgress(correct));
            // With the pair (7, 20) the bar gets max 20 and progress 7, and the text is formatted
            // with 7 and 20; a missing pair gives max 0 and progress 0.
            mProgressBar.setMax(mDownloadedCount);
            mProgressBar.setProgress(correct);
            mLockLayout.setVisibility(isLocked() ? View.VISIBLE : View.GONE);
        }

        protected String getDetails() {
            return String.format(PackagesListAdapter.this.mContext.getString(R.string.package_item_details_format),
                    mItem.getQuestionsCount());
        }

        protected String getProgress(int correctValue) {
            return String.format(PackagesListAdapter.this.mContext.getString(R.string.package_item_progress_format),
                    correctValue, mDownloadedCount);
        }

        /**
         * Looks the pair up again, so the first value is read from the current map on every bind.
         */
        protected int getCorrect() {
            Pair<Integer, Integer> pair = mCountMap.get(mItem.getId());
            return (pair != null) ? pair.first : 0;
        }

        /**
         * Always false here, so the lock overlay stays hidden; it is protected so a subclass can
         * supply its own rule.
         */
        protected boolean isLocked() {
            return false;
        }
    }
}
