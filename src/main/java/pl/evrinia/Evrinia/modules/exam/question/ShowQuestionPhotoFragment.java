/*
 * Review version of the photo question for a saved test. It reads a test id argument and overrides
 * getAnswer, so the base selectAnswer locks the answers on the answer stored for that test. If
 * there is none stored, it locks on the question's correct answer, and isUserAnswer then reports
 * false. Answer clicks are ignored, so this page never fills or saves a result. Countdown
 * behaviour is inherited from the photo question.
 */
package pl.evrinia.Evrinia.modules.exam.question;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Answer;
import pl.evrinia.Evrinia.data.models.Question;
import pl.evrinia.Evrinia.data.models.TestResult;
import pl.evrinia.Evrinia.modules.exam.ExamActivity;

public class ShowQuestionPhotoFragment extends QuestionPhotoFragment {
    /**
     * Key used only by this class's newInstance and onCreate.
     */
    private static final String TEST_ID = "QuestionFragment.TEST_ID";

    private List<Question> showedQuestion;
    private long testId;

    public static ShowQuestionPhotoFragment newInstance(long questionId, int questionIndex, int answersMode, long testId) {
        final Bundle args = new Bundle(4);
        args.putLong(ID_QUESTION, questionId);
        args.putInt(ANSWERS_MODE, answersMode);
        args.putInt(QUESTION_INDEX, questionIndex);
        args.putLong(TEST_ID, testId);
        ShowQuestionPhotoFragment fragment = new ShowQuestionPhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, testId stays 0.
            testId = getArguments().getLong(TEST_ID);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The activity must be an ExamActivity; its showed set is kept in showedQuestion.
            showedQuestion = ((ExamActivity) activity).getShowedSet();
        }
    }

    @Override
    protected Answer getAnswer() {
        // Called from setupViews through selectAnswer, after onCreate has loaded the question and
        // the test id.
        TestResult testResult = QueryUtils.getTestResult(testId, question.getId());
        if (testResult != null) {
            return QueryUtils.getAnswer(testResult);
        }
        // Falls back to the correct answer when the test has no stored result for this question.
        return QueryUtils.getCorrectAnswer(question.getId());
    }

    @Override
    protected boolean isUserAnswer() {
        // Uses the same lookup as getAnswer, so the flag matches whichever answer was chosen
        // there.
        return QueryUtils.getTestResult(testId, question.getId()) != null;
    }

    /**
     * Empty, so item stays null and saveTestResults records nothing for this page.
     */
    @Override
    public void onItemClicked(Answer item) {
    }
}
