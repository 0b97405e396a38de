/*
 * Photo question that, after the base setup, loads the question's image file into the picture view
 * with Glide. In exam mode the button is labelled "next question", and focus starts a countdown:
 * 50 seconds for three-answer questions and 20 otherwise. Losing focus cancels it. On expiry the
 * answers are disabled and the button is pressed programmatically, which saves any selection and
 * advances. Other modes run no countdown.
 */
package pl.evrinia.Evrinia.modules.exam.question;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.modules.exam.answers.AnswersPresenter;

/**
 * Photo question. Only exam mode runs a countdown, and its expiry advances to the next question.
 */
public class QuestionPhotoFragment extends QuestionBaseFragment {
    private ImageView imageView;

    public static QuestionPhotoFragment newInstance(long questionId, int questionIndex, int answersMode) {
        final Bundle args = new Bundle(3);
        args.putLong(ID_QUESTION, questionId);
        args.putInt(ANSWERS_MODE, answersMode);
        args.putInt(QUESTION_INDEX, questionIndex);
        QuestionPhotoFragment fragment = new QuestionPhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Called after super.bindViews, so the base views are bound as well.
        imageView = view.findViewById(R.id.imageview_picture);
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        File file = question.getFile(getContext());
        // Without a file the picture view keeps its layout default.
        if (file != null) {
            Glide.with(getContext())
                    .load(file)
                    .dontAnimate()
                    .into(imageView);
        }
        // In exam mode the button is always shown as next. Other modes keep the layout's own state.
        if (mAnswersMode == AnswersPresenter.Mode.EXAM) {
            nextButton.setText(getString(R.string.exam_next_question));
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onQuestionShown() {
        mStartMs = System.currentTimeMillis();
        if (mAnswersMode == AnswersPresenter.Mode.EXAM) {
            // For example, three answers give 50 seconds and two answers give 20.
            if (presenter.getAnswerCount() == 3) {
                startTimer(50);
            } else {
                startTimer(20);
            }
        }
    }

    @Override
    protected void onQuestionHidden() {
        // Stops any exam countdown so it cannot fire after the page is hidden.
        stopTimer();
    }

    @Override
    protected void onTimerFinished() {
        // Super zeroes the displayed time.
        super.onTimerFinished();
        presenter.setEnabled(false);
        // Runs onExamClick as if the user had pressed next. If nothing was chosen, no result is
        // saved, but the parent still advances.
        nextButton.performClick();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.item_question_photo;
    }
}
