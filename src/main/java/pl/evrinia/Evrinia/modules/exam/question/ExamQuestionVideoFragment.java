/*
 * Video question for the exam flow, in which the video waits behind an overlay. On focus a
 * 20-second countdown runs over the overlay. Pressing the button or letting that countdown expire
 * calls showMedia, which lowers the overlay and starts playback. No countdown runs while the video
 * plays. When playback ends, onCompletion starts a 15-second answer countdown, and its expiry
 * disables the answers and presses next, which saves and advances.
 */
package pl.evrinia.Evrinia.modules.exam.question;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.modules.exam.modes.ExamBaseQuestionsFragment;

public class ExamQuestionVideoFragment extends QuestionVideoFragment implements MediaPlayer.OnCompletionListener {

    public static ExamQuestionVideoFragment newInstance(long questionId, int questionIndex, int answersMode) {
        final Bundle args = new Bundle(3);
        args.putLong(ID_QUESTION, questionId);
        args.putInt(ANSWERS_MODE, answersMode);
        args.putInt(QUESTION_INDEX, questionIndex);
        ExamQuestionVideoFragment fragment = new ExamQuestionVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        // The listener is registered in every mode. The onCompletion override below replaces the
        // parent's rewatch handling, so the end of playback always starts the answer countdown.
        videoView.setOnCompletionListener(this);
        overlayLayout.setVisibility(View.VISIBLE);
        nextButton.setText(getString(R.string.exam_show_media));
        nextButton.setVisibility(View.VISIBLE);
        presenter.setEnabled(false);
    }

    @Override
    protected void onQuestionShown() {
        // Does not call super, so the video does not start on focus and mStartMs is not set here;
        // both happen in showMedia.
        startTimer(20);
    }

    @Override
    protected void onQuestionHidden() {
        // Super pauses the video and rewinds it to the start, and the countdown is cancelled so it
        // cannot fire on a hidden page.
        super.onQuestionHidden();
        stopTimer();
    }

    @Override
    public void onExamClick() {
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
        // Clears the countdown display, because playback itself is untimed until it completes.
        setTime(0L);
        overlayLayout.setVisibility(View.INVISIBLE);
        nextButton.setText(getString(R.string.exam_next_question));
        presenter.setEnabled(true);
        nextButton.setEnabled(true);
        videoView.start();
        // Answer time is measured from the start of playback, not from focus.
        mStartMs = System.currentTimeMillis();
    }

    @Override
    protected void onTimerFinished() {
        if (overlayLayout.isShown()) {
            showMedia();
        } else {
            setTime(0L);
            presenter.setEnabled(false);
            nextButton.performClick();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Gives 15 seconds to answer after the video ends. Because the overlay is down by then,
        // expiry takes the else branch of onTimerFinished.
        startTimer(15);
        presenter.setEnabled(true);
        nextButton.setEnabled(true);
    }
}
