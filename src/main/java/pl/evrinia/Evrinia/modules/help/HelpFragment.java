/*
 * Help screen that lists the FAQ entries loaded from QueryUtils in a RecyclerView and opens or
 * closes an answer when its row is tapped. The fragment is the adapter's click listener.
 * onItemClicked toggles the entry through expandItem and, when an entry is left open, scrolls
 * smoothly to it. setupViews uses the RecyclerView found in bindViews, so bindViews must run
 * first.
 */
package pl.evrinia.Evrinia.modules.help;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Faq;
import pl.evrinia.Evrinia.misc.BottomMenuFragment;
import pl.evrinia.Evrinia.misc.DividerDecorator;
import pl.evrinia.Evrinia.misc.ItemClickListener;

public class HelpFragment extends BottomMenuFragment implements ItemClickListener<Faq> {

    private RecyclerView mFaqRecyclerView;
    private FaqListAdapter mFaqListAdapter;
    private LinearLayoutManager mLayoutManager;

    public HelpFragment() {
    }

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built in onCreate, so it survives view recreation, and setupViews
        // reattaches it to the new RecyclerView. A layout manager serves one RecyclerView only, so
        // each new view gets its own.
        mFaqListAdapter = new FaqListAdapter(getContext(), this);
        mFaqListAdapter.setData(QueryUtils.getFaqList());
    }

    @Override
    protected void bindViews(View view) {
        mFaqRecyclerView = view.findViewById(R.id.recyclerview_faq);
    }

    @Override
    protected void setupViews(View view) {
        mLayoutManager = new LinearLayoutManager(getContext());
        mFaqRecyclerView.setLayoutManager(mLayoutManager);
        // Uses the recycler_spacing drawable as the divider between rows.
        mFaqRecyclerView.addItemDecoration(new DividerDecorator(ContextCompat.getDrawable(getContext(), R.drawable.recycler_spacing)));
        mFaqRecyclerView.setAdapter(mFaqListAdapter);
    }

    @Override
    public void onItemClicked(Faq faq) {
        // position is -1 when the tap collapsed the open entry, and the list then stays where it
        // is.
        int position = mFaqListAdapter.expandItem(faq);
        if (position == -1)
            return;

        // Scrolls through the layout manager created in setupViews, so a view must already exist.
        mLayoutManager.smoothScrollToPosition(mFaqRecyclerView, null, position);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_help;
    }
}
