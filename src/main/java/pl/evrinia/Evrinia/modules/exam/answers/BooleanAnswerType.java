/*
 * Renders one boolean-type answer as a single button and tints it. The presenter uses this type
 * when the first answer is boolean, lays the buttons side by side, treats each button as the whole
 * row and receives clicks through the listener given here.
 */
package pl.evrinia.Evrinia.modules.exam.answers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.models.Answer;

public class BooleanAnswerType implements AnswerType {
    private Context mContext;
    private View.OnClickListener mOnClickListener;

    private Drawable mFillDrawable;
    private Drawable mStrokeDrawable;

    protected BooleanAnswerType(Context context, View.OnClickListener onClickListener) {
        this.mContext = context;
        this.mOnClickListener = onClickListener;

        mFillDrawable = ContextCompat.getDrawable(context, R.drawable.button_answer_fill);
        mStrokeDrawable = ContextCompat.getDrawable(context, R.drawable.button_answer_stroke);
    }

    @Override
    public void setupAnswer(Answer answer, View view, int index) {
        Button button = (Button) view;
        button.setText(answer.getLabel(mContext));
        button.setTag(answer);
        button.setOnClickListener(mOnClickListener);
        // Buttons after the first get a left margin because they sit in a horizontal row. The
        // params cast relies on the LinearLayout parent used at inflate time.
        if (index > 0) {
            int leftMargin = (int) mContext.getResources().getDimension(R.dimen.answer_boolean_divider);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.leftMargin = leftMargin;
        }

    }

    @Override
    public void colorizeAnswer(View view, int color, boolean fill) {
        Button button = (Button) view;
        // A mutated copy keeps this button's tint separate from other buttons built from the same
        // drawable, and the text takes the same color.
        Drawable drawable = (fill ? mFillDrawable : mStrokeDrawable).getConstantState().newDrawable().mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        button.setBackgroundDrawable(drawable);
        button.setTextColor(color);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_yes_or_no;
    }

    @Override
    public boolean placeVertically() {
        return false;
    }
}
