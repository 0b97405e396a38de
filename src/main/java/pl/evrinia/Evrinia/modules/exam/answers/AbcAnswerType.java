/*
 * Renders one lettered answer as a row with a type badge and a text label, and tints it.
 * AnswersPresenter inflates item_abc for each answer, calls setupAnswer and then colorizeAnswer,
 * and stacks the rows vertically. Clicks go to the listener passed in, and the Answer is stored as
 * the view tag. The three drawables are loaded once and copied on every colorize call.
 */
package pl.evrinia.Evrinia.modules.exam.answers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.models.Answer;

public class AbcAnswerType implements AnswerType {
    private Context mContext;
    private View.OnClickListener mOnClickListener;

    private Drawable mFillDrawable;
    private Drawable mStrokeDrawable;
    private Drawable mTypeFillDrawable;

    /**
     * The loaded drawables serve only as templates: colorizeAnswer tints fresh copies of them,
     * never the drawables themselves.
     */
    protected AbcAnswerType(Context context, View.OnClickListener onClickListener) {
        this.mContext = context;
        this.mOnClickListener = onClickListener;

        mFillDrawable = ContextCompat.getDrawable(context, R.drawable.button_answer_fill);
        mStrokeDrawable = ContextCompat.getDrawable(context, R.drawable.button_answer_stroke);
        mTypeFillDrawable = ContextCompat.getDrawable(context, R.drawable.button_answer_type_fill);
    }

    @Override
    public void setupAnswer(Answer answer, View view, int index) {
        TextView type = view.findViewById(R.id.type);
        type.setText(answer.getType());
        TextView label = view.findViewById(R.id.answer_text);
        label.setText(answer.getLabel());
        // Only rows after the first get the divider as a top margin, so the first row sits flush.
        // The params cast relies on the row having been inflated against a LinearLayout parent,
        // and the margin is set before the row is added.
        if (index > 0) {
            int topMargin = (int) mContext.getResources().getDimension(R.dimen.answer_abc_divider);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.topMargin = topMargin;
        }
        view.setTag(answer);
        view.setOnClickListener(mOnClickListener);
    }

    @Override
    public void colorizeAnswer(View view, int color, boolean fill) {
        LinearLayout parent = (LinearLayout) view;
        TextView type = view.findViewById(R.id.type);
        TextView label = view.findViewById(R.id.answer_text);
        // newDrawable().mutate() gives this row its own drawable state, so the MULTIPLY filter
        // does not tint other rows built from the same resource. fill picks the solid background
        // for the checked row; otherwise the outline is used.
        Drawable drawable = (fill ? mFillDrawable : mStrokeDrawable).getConstantState().newDrawable().mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        Drawable typeDrawable = mTypeFillDrawable.getConstantState().newDrawable().mutate();
        typeDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        parent.setBackgroundDrawable(drawable);
        type.setBackgroundDrawable(typeDrawable);
        label.setTextColor(color);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_abc;
    }

    @Override
    public boolean placeVertically() {
        return true;
    }

}
