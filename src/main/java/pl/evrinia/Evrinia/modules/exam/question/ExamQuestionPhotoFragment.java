/*
 * Photo question for the exam flow that can hide its media behind an overlay. When the question
 * has media, setupViews raises the overlay, labels the button "show media" and disables the
 * answers. Gaining focus calls showMedia at once, which lowers the overlay, re-enables the answers
 * and restarts answer timing. In exam mode it then starts a countdown. The button and timer expiry
 * both branch on whether the overlay is still up: if it is, they reveal the media; if not, they
 * save the result and advance.
 */
package pl.evrinia.Evrinia.modules.exam.question;

import android.os.Bundle;
import android.view.View;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.modules.exam.answers.AnswersPresenter;
import pl.evrinia.Evrinia.modules.exam.modes.ExamBaseQuestionsFragment;

public class ExamQuestionPhotoFragment extends QuestionPhotoFragment {

    /**
     * The arguments are read back in QuestionBaseFragment.onCreate, and answersMode decides both
     * the presenter and whether a countdown runs.
     */
    public static ExamQuestionPhotoFragment newInstance(long questionId, int questionIndex, int answersMode) {
        final Bundle args = new Bundle(2);
        args.putLong(ID_QUESTION, questionId);
        args.putInt(ANSWERS_MODE, answersMode);
        args.putInt(QUESTION_INDEX, questionIndex);
        ExamQuestionPhotoFragment fragment = new ExamQuestionPhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);

        // Questions without media never get the overlay, so they behave like the plain photo
        // question.
        if (question.hasMedia()) {
            overlayLayout.setVisibility(View.VISIBLE);
            nextButton.setText(getString(R.string.exam_show_media));
            nextButton.setVisibility(View.VISIBLE);
            // Answers stay disabled until showMedia turns them back on.
            presenter.setEnabled(false);
        }
    }

    @Override
    protected void onQuestionShown() {
        // The overlay is lowered as soon as the page gains focus, so the countdown that follows
        // always runs with the media visible.
        showMedia();
        mStartMs = System.currentTimeMillis();
        if (mAnswersMode == AnswersPresenter.Mode.EXAM) {
            // Only exam mode is timed: 50 seconds with three answers, 20 otherwise.
            if (presenter.getAnswerCount() == 3) {
                startTimer(50);
            } else {
                startTimer(20);
            }
        }
    }

    @Override
    public void onExamClick() {
        // While the overlay is up, a press reveals the media and cancels any running countdown
        // instead of advancing. Only a later press saves and moves on.
        if (overlayLayout.isShown()) {
            stopTimer();
            showMedia();
        } else {
            saveTestResults();
            final ExamBaseQuestionsFragment fragment = (ExamBaseQuestionsFragment) getParentFragment();
            if (fragment != null) {
                fragment.nextQuestion();
            }
        }
    }

    public void showMedia() {
        overlayLayout.setVisibility(View.INVISIBLE);
        nextButton.setText(getString(R.string.exam_next_question));
        presenter.setEnabled(true);
        mStartMs = System.currentTimeMillis();
    }

    @Override
    protected void onTimerFinished() {
        if (overlayLayout.isShown()) {
            showMedia();
        } else {
            setTime(0L);
            presenter.setEnabled(false);
            // With the overlay down, performClick goes through onExamClick, which saves the
            // current selection and advances to the next question.
            nextButton.performClick();
        }
    }
}
