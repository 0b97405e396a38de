/*
 * Shared screen logic for paging through questions: it holds the question list, the inherited ID
 * list and the question being shown. It binds the top bar (points, timer, counter) and the bottom
 * bar (report, finish), and shows or hides both bars, plus the activity toolbar, with one
 * animation. bindViews must run before setupViews, because setupViews uses the buttons that
 * bindViews assigns. The host activity must be an ExamActivity, since finishing and the bar
 * animation cast to it.
 */
package pl.evrinia.Evrinia.modules.exam.modes;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Question;
import pl.evrinia.Evrinia.data.models.User;
import pl.evrinia.Evrinia.misc.BaseFragment;
import pl.evrinia.Evrinia.modules.education.dialogs.QuestionReportDialog;
import pl.evrinia.Evrinia.modules.exam.ExamActivity;

public abstract class QuestionsBaseFragment extends BaseFragment implements QuestionFragmentCreator {

    public static final String TAG = "QuestionsFragment";

    /**
     * Subclasses fill or replace this list; the counter text uses its size as the total.
     */
    protected List<Question> mQuestionList = new ArrayList<>();
    protected List<Long> idList = new ArrayList<>();
    protected Question mCurrentQuestion;

    protected TextView mPointsTextView;
    protected TextView mQuestionsCountTextView;
    protected TextView mTimerTextView;
    protected View mTopLayout;
    protected View mBottomLayout;
    protected Button mReportButton;
    protected Button mFinishButton;

    /**
     * Bars start shown, so the first toggleBars call hides them.
     */
    private boolean mBarsVisible = true;

    @Override
    protected abstract int getLayoutRes();

    @Override
    protected void bindViews(View view) {

        mTopLayout = view.findViewById(R.id.layout_question_top);
        mPointsTextView = view.findViewById(R.id.textview_points);
        mTimerTextView = view.findViewById(R.id.textview_timer);
        mQuestionsCountTextView = view.findViewById(R.id.textview_questions_count);

        mBottomLayout = view.findViewById(R.id.layout_question_bottom);
        mReportButton = view.findViewById(R.id.button_report);
        mFinishButton = view.findViewById(R.id.button_finish);
    }

    @Override
    protected void setupViews(View rootView) {

        User user = QueryUtils.getUser();
        // INVISIBLE keeps the button's space in the layout, and it hides reporting unless a
        // verified user with a token is stored.
        if (user == null || !user.isVerified() || user.getToken() == null) {
            mReportButton.setVisibility(View.INVISIBLE);
        }

        mReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReportClicked();
            }
        });

        mFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinished();
            }
        });
    }

    /**
     * The position is 0-based. For example, position 4 of 20 questions shows "5/20".
     */
    protected void onQuestionShown(Question question, int position) {
        mPointsTextView.setText(String.format("%dpkt", question.getPoints()));
        mQuestionsCountTextView.setText(String.format("%d/%d", position + 1, mQuestionList.size()));
    }

    protected void onReportClicked() {
        // Nothing is reported until a question has been marked as current.
        if (mCurrentQuestion == null) {
            return;
        }
        QuestionReportDialog.startActivity(getContext(), mCurrentQuestion.getId());
    }

    /**
     * Default finish ends the test with both flags false; exam and review subclasses override
     * this.
     */
    protected void onFinished() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((ExamActivity) activity).endTest(false, false);
        }
    }

    /**
     * Hours are dropped by the modulo. For example, 3,725,000 ms is 3725 s, then 3725 % 3600 = 125
     * s, shown as "02:05".
     */
    public void setTime(long millis) {
        long s = TimeUnit.MILLISECONDS.toSeconds(millis) % 3600;
        long m = s / 60;
        s = s % 60;
        mTimerTextView.setText(String.format("%02d:%02d", m, s));
    }

    /**
     * Full heights of the top bar and toolbar, measured on the first animation frame and cached
     * while non-zero. They then serve as the 100% size for every later frame.
     */
    private float mTopLayoutHeight;
    private float mToolbarHeight;
    private ValueAnimator mExtendAnimator;

    public void toggleBars() {
        // A second call during a running animation is ignored, so the flag cannot drift from what
        // is on screen.
        if (mExtendAnimator != null && mExtendAnimator.isRunning()) {
            return;
        }
        mBarsVisible = !mBarsVisible;
        // Showing animates from 0 to 1 and hiding from 1 to 0, where 1 means full bar height and
        // the normal status bar colour.
        if (mBarsVisible) {
            mExtendAnimator = ValueAnimator.ofFloat(0, 1);
        } else {
            mExtendAnimator = ValueAnimator.ofFloat(1, 0);
        }
        mExtendAnimator.addUpdateListener(getExtendingListener());
        mExtendAnimator.start();
    }

    public void showBars() {
        // Ignored while an animation is running, the same guard toggleBars uses.
        if (mExtendAnimator != null && mExtendAnimator.isRunning()) {
            return;
        }
        mBarsVisible = true;
        mExtendAnimator = ValueAnimator.ofFloat(1, 0);
        mExtendAnimator.addUpdateListener(getExtendingListener());
        mExtendAnimator.start();
    }

    private ValueAnimator.AnimatorUpdateListener getExtendingListener() {
        return new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames can arrive after the view or activity is gone, so they are skipped then.
                if (getView() == null) return;
                ExamActivity activity = (ExamActivity) getActivity();
                if (activity == null) return;

                float value = (Float) animation.getAnimatedValue();

                // The status bar colour is blended from the gray colour at 0 to the normal colour
                // at 1.
                int fromColor = ContextCompat.getColor(activity, R.color.statusbar_gray);
                int toColor = ContextCompat.getColor(activity, R.color.statusbar);
                Integer evaluate = (Integer) new ArgbEvaluator().evaluate(value, fromColor, toColor);
                activity.getWindow().setStatusBarColor(evaluate);

                if (mTopLayoutHeight == 0) {
                    mTopLayoutHeight = mTopLayout.getHeight();
                }
                ViewGroup.LayoutParams bottomLayoutParams = mBottomLayout.getLayoutParams();
                // The bottom bar is scaled from the top bar's measured height, not its own. For
                // example, a 120 px top bar at value 0.5 makes the bottom bar 60 px high.
                bottomLayoutParams.height = (int) (mTopLayoutHeight * value);
                mBottomLayout.setLayoutParams(bottomLayoutParams);

                Toolbar toolbar = activity.getToolbar();
                if (mToolbarHeight == 0) {
                    mToolbarHeight = toolbar.getHeight();
                }
                ViewGroup.LayoutParams toolbarParams = toolbar.getLayoutParams();
                // The activity toolbar shrinks and grows by the same fraction, so all three change
                // together.
                toolbarParams.height = (int) (mToolbarHeight * value);
                toolbar.setLayoutParams(toolbarParams);
            }
        };
    }
}
