/*
 * Review screen for a finished test: it pages through questions starting at a given page, and
 * closing it leaves through the back action instead of ending a test. Which questions appear
 * depends on whether the stored test has a package; the list comes from the host ExamActivity.
 * Pages are built by review fragment factories that also receive the test ID.
 */
package pl.evrinia.Evrinia.modules.exam.modes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.modules.exam.ExamActivity;
import pl.evrinia.Evrinia.modules.exam.question.QuestionPhotoFragment;
import pl.evrinia.Evrinia.modules.exam.question.QuestionVideoFragment;
import pl.evrinia.Evrinia.modules.exam.question.ShowQuestionPhotoFragment;
import pl.evrinia.Evrinia.modules.exam.question.ShowQuestionVideoFragment;

public class ShowQuestionsFragment extends EducationQuestionsFragment {

    public static final String TAG = "ShowQuestionsFragment";

    private static final String PAGE = "ShowQuestionsFragment.PAGE";
    private static final String TEST_ID = "ShowQuestionsFragment.TEST_ID";

    /**
     * Zero-based pager index to open on, read from the arguments.
     */
    int page;
    private long testId;

    public static ShowQuestionsFragment newInstance(long testId, int position) {
        Bundle args = new Bundle(2);
        args.putInt(PAGE, position);
        args.putLong(TEST_ID, testId);
        ShowQuestionsFragment fragment = new ShowQuestionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Arguments are read before super.onCreate, so testId and page are already set for
        // overridden methods such as setQuestionList that depend on them.
        if (getArguments() != null) {
            testId = getArguments().getLong(TEST_ID);
            page = getArguments().getInt(PAGE);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void setQuestionList() {
        // A test without a package uses the activity's full exam question list. Otherwise only the
        // questions the activity recorded as shown are listed, copied in the set's iteration
        // order. If the activity is missing, the current list is kept.
        if (QueryUtils.getTest(testId).getPackage() == null) {
            Activity activity = getActivity();
            if (activity != null) {
                mQuestionList = ((ExamActivity) activity).getExamQuestionLists();
            }
        } else {

            // Show only viewed questions
            Activity activity = getActivity();
            if (activity != null) {
                mQuestionList = new ArrayList<>(((ExamActivity) activity).getShowedSet());
            }
        }
    }

    @Override
    protected void setupViews(View rootView) {
        // The jump happens after super.setupViews, which prepares mViewPager. It uses no smooth
        // scroll, so the review opens directly on the requested question.
        super.setupViews(rootView);
        // Jump to the requested page
        mViewPager.setCurrentItem(page, false);
        mFinishButton.setText(R.string.exam_close);
    }

    @Override
    protected void onFinished() {
        Activity activity = getActivity();
        if (activity != null) {
            // Closing the review acts like the back button, so no end-test call is made.
            activity.onBackPressed();
        }
    }

    @Override
    public QuestionPhotoFragment newPhotoInstance(long id, int position) {
        // Both factories pass the current answers mode and the test ID, so each page can look up
        // that test's answers.
        return ShowQuestionPhotoFragment.newInstance(id, position, getAnswersMode(), testId);
    }

    @Override
    public QuestionVideoFragment newVideoInstance(long id, int position) {
        return ShowQuestionVideoFragment.newInstance(id, position, getAnswersMode(), testId);
    }
}
