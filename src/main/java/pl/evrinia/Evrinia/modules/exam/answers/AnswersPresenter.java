/*
 * Builds the answer rows for one question inside a LinearLayout and changes their colors as the
 * user picks. The factory picks a subclass by mode. In education mode the first tap is final and
 * correctness is shown at once. In exam mode a single selection toggles in the neutral color. Any
 * other mode, such as preview, ignores clicks. The presenter is itself the click listener handed
 * to the answer type, so each row tap lands in onClick. mCheckedIndex and mEnabled may be set
 * before inflate and are applied when the rows are built.
 */
package pl.evrinia.Evrinia.modules.exam.answers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.models.Answer;
import pl.evrinia.Evrinia.misc.ItemClickListener;

public class AnswersPresenter implements View.OnClickListener {

    protected final Context mContext;
    protected final AnswerType mAnswerType;
    protected final ItemClickListener<Answer> mClickListener;
    protected LinearLayout mParentLayout;
    protected boolean mEnabled = true;
    protected boolean mClickable = true;
    /**
     * -1 means no answer is checked. setChecked(Answer) also produces it for an answer not in the
     * list.
     */
    protected int mCheckedIndex = -1;

    protected final List<Answer> mAnswersList;
    protected final int mCorrectColor, mIncorrectColor, mNeutralColor, mDisabledColor;

    public static AnswersPresenter createPresenter(@AnswersMode int mode,
                                                   Context context,
                                                   List<Answer> answersList,
                                                   ItemClickListener<Answer> clickListener) {
        switch (mode) {
            case Mode.EDUCATION:
                return new EducationAnswersPresenter(context, answersList, clickListener);
            case Mode.EXAM:
                return new ExamAnswersPresenter(context, answersList, clickListener);
            default:
                return new AnswersPresenter(context, answersList, clickListener);
        }
    }

    /**
     * Only the first answer decides the row type for the whole list. An empty list falls back to
     * lettered rows.
     */
    private static boolean isBooleanType(List<Answer> answerList) {
        return !answerList.isEmpty() && answerList.get(0).isBooleanType();
    }

    protected AnswersPresenter(Context context,
                               List<Answer> answersList,
                               ItemClickListener<Answer> clickListener) {
        this.mContext = context;
        this.mAnswerType = isBooleanType(answersList) ?
                new BooleanAnswerType(context, this) :
                new AbcAnswerType(context, this);
        this.mAnswersList = answersList;
        this.mClickListener = clickListener;
        this.mCorrectColor = ContextCompat.getColor(context, R.color.testy_green);
        this.mIncorrectColor = ContextCompat.getColor(context, R.color.testy_red);
        this.mNeutralColor = ContextCompat.getColor(context, R.color.testy_blue_light);
        this.mDisabledColor = ContextCompat.getColor(context, R.color.testy_gray_medium);
    }

    public void inflate(LayoutInflater inflater, LinearLayout parentLayout) {
        // Rows are built only once, because a parent that already has children is left untouched.
        // With an empty answer list, mParentLayout stays null, so later setEnabled and setChecked
        // calls only store state.
        if (!mAnswersList.isEmpty() && parentLayout.getChildCount() <= 0) {
            this.mParentLayout = parentLayout;
            int layoutId = mAnswerType.getLayoutRes();
            parentLayout.setOrientation(mAnswerType.placeVertically() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

            for (int i = 0; i < mAnswersList.size(); i++) {
                View itemView = inflater.inflate(layoutId, parentLayout, false);
                mAnswerType.setupAnswer(mAnswersList.get(i), itemView, i);
                // State set before inflate takes effect here: disabled rows are gray, and the row
                // at mCheckedIndex is drawn filled.
                mAnswerType.colorizeAnswer(itemView, mEnabled ? mNeutralColor : mDisabledColor,
                        mCheckedIndex == i);
                parentLayout.addView(itemView);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
        if (mParentLayout != null) {
            for (int i = 0; i < mParentLayout.getChildCount(); i++) {
                mAnswerType.colorizeAnswer(mParentLayout.getChildAt(i),
                        enabled ? mNeutralColor : mDisabledColor,
                        i == mCheckedIndex);
            }
        }
    }

    public void setClickable(boolean clickable) {
        this.mClickable = clickable;
    }

    public int getAnswerCount() {
        return mAnswersList.size();
    }

    /**
     * Every correct row turns green, and a checked wrong row is filled red; other wrong rows keep
     * their colors. For three answers with the middle one correct, setChecked(0, true) fills row 0
     * red and outlines row 1 green. With colorize false no row is filled, so only the correct row
     * changes.
     */
    public void setChecked(int index, boolean colorize) {
        this.mCheckedIndex = index;
        if (mParentLayout == null) {
            return;
        }

        for (int i = 0; i < mParentLayout.getChildCount(); i++) {
            View answer = mParentLayout.getChildAt(i);
            // The tag is set in setupAnswer.
            boolean isCorrect = ((Answer) answer.getTag()).isCorrect();
            boolean isFill = colorize && index == i;

            if (isCorrect) {
                mAnswerType.colorizeAnswer(answer, mCorrectColor, isFill);
            } else if (isFill) {
                mAnswerType.colorizeAnswer(answer, mIncorrectColor, isFill);
            }
        }
    }

    public void setChecked(Answer answer, boolean colorize) {
        // indexOf compares answers with equals. An answer not in the list gives -1, which still
        // marks the correct rows but fills none.
        setChecked(mAnswersList.indexOf(answer), colorize);
    }

    /**
     * The base presenter, used for preview and any unknown mode, ignores clicks.
     */
    @Override
    public void onClick(View view) {
    }


    public static class EducationAnswersPresenter extends AnswersPresenter {

        protected EducationAnswersPresenter(Context context,
                                            List<Answer> answersList,
                                            ItemClickListener<Answer> clickListener) {
            super(context, answersList, clickListener);
        }

        @Override
        public void onClick(View view) {
            // After one accepted tap mClickable is cleared, so the first answer is final. The rows
            // are colored before the listener is told.
            if (mEnabled && mClickable) {
                int index = mParentLayout.indexOfChild(view);
                setChecked(index, true);
                mClickListener.onItemClicked(mAnswersList.get(index));
                mClickable = false;
            }
        }
    }

    public static class ExamAnswersPresenter extends AnswersPresenter {

        protected ExamAnswersPresenter(Context context,
                                       List<Answer> answersList,
                                       ItemClickListener<Answer> clickListener) {
            super(context, answersList, clickListener);
        }

        @Override
        public void onClick(View view) {
            if (mEnabled && mClickable) {
                int index = mParentLayout.indexOfChild(view);
                // Tapping the checked row again clears the choice, and tapping another row moves
                // it. With row 2 checked, a tap on row 2 gives -1 and a tap on row 0 gives 0.
                mCheckedIndex = mCheckedIndex == index ? -1 : index;

                for (int i = 0; i < mParentLayout.getChildCount(); i++) {
                    View answer = mParentLayout.getChildAt(i);
                    // Every row is redrawn in the neutral color, so only the fill shows which one
                    // is chosen.
                    mAnswerType.colorizeAnswer(answer, mNeutralColor, mCheckedIndex == i);
                }

                // The listener receives null when the choice was cleared.
                mClickListener.onItemClicked(mCheckedIndex != -1 ? mAnswersList.get(mCheckedIndex) : null);
            }
        }
    }

    public static class Mode {
        public static final int EXAM = 0;
        public static final int EDUCATION = 1;
        public static final int PREVIEW = 2;
    }

    /**
     * Lets lint check that mode arguments are one of the three Mode constants; nothing is kept at
     * run time.
     */
    @IntDef({Mode.EXAM, Mode.EDUCATION, Mode.PREVIEW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnswersMode {
    }
}
