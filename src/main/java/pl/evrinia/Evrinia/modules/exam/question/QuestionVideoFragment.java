/*
 * Video question that binds a VideoView and a rewatch button and sets the question's file as the
 * video source. Playback starts when the page gains focus; losing focus pauses it and seeks back
 * to zero. In exam mode only the "next" button is set up. In education mode, the end of playback
 * shows the rewatch button, which restarts the video from the beginning and hides itself again.
 * This class runs no countdown.
 */
package pl.evrinia.Evrinia.modules.exam.question;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.modules.exam.answers.AnswersPresenter;

/**
 * Video question. It plays on focus, rewinds on losing focus, and education mode offers rewatch
 * once playback ends.
 */
public class QuestionVideoFragment extends QuestionBaseFragment implements MediaPlayer.OnCompletionListener {

    /**
     * Protected so that subclasses can start playback themselves.
     */
    protected VideoView videoView;
    private ImageView rewatch;

    public static QuestionVideoFragment newInstance(long questionId, int questionIndex, int answersMode) {
        final Bundle args = new Bundle(3);
        args.putLong(ID_QUESTION, questionId);
        args.putInt(ANSWERS_MODE, answersMode);
        args.putInt(QUESTION_INDEX, questionIndex);
        QuestionVideoFragment fragment = new QuestionVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        videoView = view.findViewById(R.id.videoview_movie);
        rewatch = view.findViewById(R.id.button_rewatch);
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        if (mAnswersMode == AnswersPresenter.Mode.EXAM) {
            nextButton.setText(getString(R.string.exam_next_question));
            nextButton.setVisibility(View.VISIBLE);
        } else if (mAnswersMode == AnswersPresenter.Mode.EDUCATION) {
            // Rewatch setup happens only in education mode; exam mode gets the next button
            // instead.
            rewatch.setBackgroundResource(R.drawable.button_rewatch);
            // The completion listener is set only in education mode. In other modes rewatch
            // never reappears.
            videoView.setOnCompletionListener(this);
            // The rewatch button is drawn half transparent over the video.
            rewatch.setAlpha(0.5f);
            rewatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pausing, seeking to zero and then starting restarts from the beginning, even
                    // if the video is still playing.
                    videoView.pause();
                    videoView.seekTo(0);
                    videoView.start();
                    rewatch.setVisibility(View.INVISIBLE);
                }
            });
        }

        File file = question.getFile(getContext());
        // The video URI is set only when the question file exists.
        if (file != null) {
            videoView.setVideoURI(Uri.fromFile(file));
        }
    }

    @Override
    protected void onQuestionShown() {
        // Answer time is measured from when the page gains focus.
        mStartMs = System.currentTimeMillis();
        videoView.start();
        // Rewatch stays hidden while the video plays.
        rewatch.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onQuestionHidden() {
        // Rewinds so that the next focus plays from the start.
        videoView.pause();
        videoView.seekTo(0);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.item_question_video;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The listener is registered in education mode, and by the exam subclass.
        rewatch.setVisibility(View.VISIBLE);
    }
}
