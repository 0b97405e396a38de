/*
 * Steps through the question list one question at a time, swapping a photo or video question
 * fragment into the frame. setupViews passes the list to ExamActivity and shows the first
 * question. Each later nextQuestion call advances, and moving past the last question ends the test
 * through the activity. Subclasses supply the list and the question fragments.
 */
package pl.evrinia.Evrinia.modules.exam.modes;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.misc.FocusFragment;
import pl.evrinia.Evrinia.modules.exam.ExamActivity;

public abstract class ExamBaseQuestionsFragment extends QuestionsBaseFragment {

    /**
     * Starts at -1 so the first nextQuestion call lands on index 0.
     */
    protected int indexQuestion = -1;
    protected boolean isFinished = false;

    @Override
    protected void setupViews(@NonNull View view) {
        super.setupViews(view);
        sendQuestionListToActivity();
        nextQuestion();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_exam_question;
    }

    public void sendQuestionListToActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ExamActivity examActivity = (ExamActivity) activity;
            examActivity.setQuestionsList(mQuestionList);
        }
    }

    public void nextQuestion() {
        // The index is incremented before the check. With three questions, the fourth call makes
        // it 3, which is past the end, so the test finishes.
        if (++indexQuestion >= mQuestionList.size()) {
            isFinished = true;
            showBars();
            onFinished();
        } else {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                // Without an activity nothing is shown, but the index stays advanced.
                return;
            }
            mCurrentQuestion = mQuestionList.get(indexQuestion);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            // The outgoing fragment is told it lost focus before it is replaced. The new one is
            // focused at once, before the transaction commits.
            FocusFragment fragment = (FocusFragment) fragmentManager.findFragmentById(R.id.frame_layout);
            if (fragment != null) {
                fragment.setFocused(false);
            }
            if (mCurrentQuestion.hasVideo()) {
                // Question numbers passed to the fragment start at 1.
                fragment = newVideoInstance(mCurrentQuestion.getId(), indexQuestion + 1);
                transaction.replace(R.id.frame_layout, fragment, "QuestionFragment");
                fragment.setFocused(true);
            } else {
                fragment = newPhotoInstance(mCurrentQuestion.getId(), indexQuestion + 1);
                transaction.replace(R.id.frame_layout, fragment, "QuestionFragment");
                fragment.setFocused(true);
            }
            // commitAllowingStateLoss lets the swap go through even after the activity state has
            // been saved.
            transaction.commitAllowingStateLoss();
            onQuestionShown(mCurrentQuestion, indexQuestion);
            ExamActivity examActivity = (ExamActivity) activity;
            examActivity.addToShowed(mCurrentQuestion);
        }
    }

    @Override
    protected void onFinished() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ExamActivity examActivity = (ExamActivity) activity;
            // isFinished is true only after nextQuestion has moved past the last question, so any
            // earlier call to onFinished passes false.
            examActivity.endTest(true, isFinished);
        }
    }
}
