/*
 * Shows a list of FAQ entries in which at most one answer is open at a time. The adapter keeps the
 * open entry in a single field, and expandItem toggles it and redraws the whole list. Each view
 * holder reads that field when it fills its row to decide whether the answer is visible and which
 * arrow icon to show. Each row registers its holder as its click handler, and the holder is built
 * with the listener given to the constructor.
 */
package pl.evrinia.Evrinia.modules.help;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.models.Faq;
import pl.evrinia.Evrinia.misc.ItemClickListener;
import pl.evrinia.Evrinia.misc.ItemViewHolder;
import pl.evrinia.Evrinia.misc.ItemsListAdapter;

public class FaqListAdapter extends ItemsListAdapter<Faq> {

    /**
     * The one expanded entry, or null when every answer is collapsed. It is compared with equals,
     * so a different object that is equal to it also counts as expanded.
     */
    private Faq mExpandedItem;


    public FaqListAdapter(Context context, ItemClickListener<Faq> itemClickListener) {
        super(context, itemClickListener);
    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_faq, parent, false);
        return new FaqViewHolder(view, mClickListener);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder<Faq> holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    /**
     * Toggles the given entry: a second call with an equal entry collapses it, and any other entry
     * replaces the open one. notifyDataSetChanged rebinds every row, so the previously open row
     * closes too. Returns the index of the now-open entry, or -1 after a collapse (indexOf of
     * null) or when the entry is not in the list.
     */
    public int expandItem(Faq faq) {
        // Close expanded item if it's the same.
        if (mExpandedItem != null && mExpandedItem.equals(faq)) {
            mExpandedItem = null;
        } else {
            mExpandedItem = faq;
        }

        notifyDataSetChanged();
        return mItemsList.indexOf(mExpandedItem);
    }

    protected class FaqViewHolder extends ItemViewHolder<Faq> {

        private TextView mQuestionTextView;
        private TextView mAnswerTextView;
        private ImageView mArrowImageView;

        public FaqViewHolder(View v, ItemClickListener<Faq> itemClickListener) {
            super(v, itemClickListener);
        }

        @Override
        protected void bind(View v) {
            // Looks up the row's views and makes the whole row clickable, with this holder
            // handling the click.
            mQuestionTextView = v.findViewById(R.id.textview_question);
            mAnswerTextView = v.findViewById(R.id.textview_answer);
            mArrowImageView = v.findViewById(R.id.imageview_arrow);
            v.setOnClickListener(this);
        }

        @Override
        protected void setupViews(View v) {
            mQuestionTextView.setText(mItem.getQuestion());
            mAnswerTextView.setText(mItem.getAnswer());
            // Visibility and icon are set in both branches because a recycled holder still carries
            // the state of the row it showed before.
            if (mExpandedItem != null && mExpandedItem.equals(mItem)) {
                mAnswerTextView.setVisibility(View.VISIBLE);
                mArrowImageView.setImageResource(R.drawable.ic_arrow_up);
            } else {
                mAnswerTextView.setVisibility(View.GONE);
                mArrowImageView.setImageResource(R.drawable.ic_arrow_down);
            }
        }
    }
}
