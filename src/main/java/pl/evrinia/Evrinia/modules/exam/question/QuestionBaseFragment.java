/*
 * One page of a question quiz, which loads its question and answers and records the user's choice.
 * onCreate reads the question id, index and mode from the arguments and loads the data through
 * QueryUtils. It then builds an AnswersPresenter for that mode, with this fragment as its click
 * listener. bindViews must run before setupViews, which fills the bound views and applies any
 * stored answer. Focus changes are passed to the onQuestionShown and onQuestionHidden hooks, where
 * subclasses start media and countdowns. Clicks fill one TestResult, which saveTestResults hands
 * to ExamActivity; countdown values, bar toggling and next-question requests go to the parent
 * fragment.
 */
package pl.evrinia.Evrinia.modules.exam.question;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Answer;
import pl.evrinia.Evrinia.data.models.Question;
import pl.evrinia.Evrinia.data.models.TestResult;
import pl.evrinia.Evrinia.misc.FocusFragment;
import pl.evrinia.Evrinia.misc.ItemClickListener;
import pl.evrinia.Evrinia.modules.exam.ExamActivity;
import pl.evrinia.Evrinia.modules.exam.answers.AnswersPresenter;
import pl.evrinia.Evrinia.modules.exam.modes.ExamBaseQuestionsFragment;
import pl.evrinia.Evrinia.modules.exam.modes.QuestionsBaseFragment;

public abstract class QuestionBaseFragment extends FocusFragment implements ItemClickListener<Answer>, View.OnClickListener {

    public static final String ID_QUESTION = "QuestionFragment.ID_QUESTION";
    public static final String ANSWERS_MODE = "QuestionFragment.ANSWERS_MODE";
    public static final String QUESTION_INDEX = "QuestionFragment.QUESTION_INDEX";
    public static final String TAG = "QuestionFragment";

    protected int questionIndex;
    /**
     * Wall-clock start of answering, in milliseconds. onItemClicked measures answer time from it,
     * and subclasses reset it when their media becomes visible.
     */
    protected long mStartMs;
    protected List<Answer> answerList;
    protected AnswersPresenter presenter;
    protected Question question;
    protected int mAnswersMode;
    protected LinearLayout answersLayout;
    protected TextView questionTextView;
    protected TextView explainTextView;
    protected TextView codexTextView;
    protected TextView paragraphTextView;
    protected View overlayLayout;
    protected Button nextButton;
    protected LinearLayout explainLayout;
    protected View rootLayout;
    /**
     * The last clicked answer. While it is null, saveTestResults records nothing.
     */
    Answer item;
    TestResult testResult;
    private long questionId;
    /**
     * Holds the most recently started timer, which is the one stopTimer cancels.
     */
    private CountDownTimer mCountDownTimer;
    private LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One result per page, filled by onItemClicked and handed to the activity by
        // saveTestResults.
        testResult = new TestResult();
        // Without arguments the id, index and mode keep their default of 0.
        if (getArguments() != null) {
            questionId = getArguments().getLong(ID_QUESTION);
            questionIndex = getArguments().getInt(QUESTION_INDEX);
            mAnswersMode = getArguments().getInt(ANSWERS_MODE);
        }
        question = QueryUtils.getQuestion(questionId);
        mInflater = LayoutInflater.from(getContext());
        answerList = QueryUtils.getAnswerList(question.getId());

        // Because this fragment is the presenter's listener, answer clicks arrive at
        // onItemClicked.
        presenter = AnswersPresenter.createPresenter(mAnswersMode, getContext(), answerList, this);
    }

    @Override
    protected void bindViews(View view) {
        rootLayout = view.findViewById(R.id.root_layout);
        questionTextView = view.findViewById(R.id.textview_question);
        answersLayout = view.findViewById(R.id.layout_answers);
        nextButton = view.findViewById(R.id.button_question);
        explainLayout = view.findViewById(R.id.layout_explain);
        explainTextView = view.findViewById(R.id.textview_explain);
        codexTextView = view.findViewById(R.id.textview_codex);
        paragraphTextView = view.findViewById(R.id.textview_paragraph);
        overlayLayout = view.findViewById(R.id.layout_media_overlay);
    }

    @Override
    protected void setupViews(View view) {
        // Tapping the page background toggles the parent's bars through onClick below.
        rootLayout.setOnClickListener(this);
        questionTextView.setText(question.getQuestion());
        presenter.inflate(mInflater, answersLayout);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExamClick();
            }
        });
        // The explanation block starts hidden. It is shown by an answer click outside exam mode,
        // or by selectAnswer.
        explainLayout.setVisibility(View.GONE);
        String explain = question.getExplain();
        explainTextView.setText(explain);
        explainTextView.setVisibility(!TextUtils.isEmpty(explain) ? View.VISIBLE : View.GONE);

        String codex = question.getCodex();
        // A codex equal to the "other" string, in any letter case, is treated as empty, so its
        // view is hidden.
        if (codex.equalsIgnoreCase(getString(R.string.other))) {
            codex = "";
        }
        codexTextView.setText(codex);
        codexTextView.setVisibility(!TextUtils.isEmpty(codex) ? View.VISIBLE : View.GONE);

        String paragraph = question.getParagraph(getContext());
        paragraphTextView.setText(paragraph);
        paragraphTextView.setVisibility(!TextUtils.isEmpty(paragraph) ? View.VISIBLE : View.GONE);
        // Runs last, after presenter.inflate has created the answer views, so a stored answer can
        // be checked in them.
        selectAnswer();
    }

    /**
     * Returns false when there is no stored answer. Otherwise answers freeze on the stored one,
     * and every mode except exam shows the explanation.
     */
    private boolean selectAnswer() {
        Answer answer = getAnswer();
        if (answer == null) {
            return false;
        }

        // Locks the answers on the stored choice. The second argument is false only when a
        // subclass has fallen back to the correct answer.
        presenter.setClickable(false);
        presenter.setChecked(answer, isUserAnswer());
        if (mAnswersMode != AnswersPresenter.Mode.EXAM) {
            explainLayout.setVisibility(View.VISIBLE);
        }
        return true;
    }

    protected Answer getAnswer() {
        // Only education mode looks up an answer kept by the activity. Other modes get null unless
        // a subclass overrides this.
        if (mAnswersMode == AnswersPresenter.Mode.EDUCATION) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                return ((ExamActivity) activity).getAnswer(questionId);
            }
        }
        return null;
    }

    /**
     * Always true here. The review subclasses return false when there is no stored result for the
     * test.
     */
    protected boolean isUserAnswer() {
        return true;
    }

    @Override
    protected abstract int getLayoutRes();

    @Override
    protected void onFocusChange(boolean focus) {
        // Focus can change before the view exists, and every hook touches views, so nothing runs
        // until it does.
        if (getView() == null) {
            return;
        }
        if (focus) {
            onQuestionShown();
        } else {
            onQuestionHidden();
        }
    }

    protected void onQuestionHidden() {
    }

    protected void onQuestionShown() {
        // The base page only starts answer timing; it runs no countdown.
        mStartMs = System.currentTimeMillis();
    }

    public void onExamClick() {
        // next question
        saveTestResults();
        // Here the parent must be an ExamBaseQuestionsFragment, whereas setTime and onClick only
        // need a QuestionsBaseFragment. With no parent, the result is still saved but nothing
        // advances.
        final ExamBaseQuestionsFragment fragment = (ExamBaseQuestionsFragment) getParentFragment();
        if (fragment != null) {
            fragment.nextQuestion();
        }
    }

    @Override
    public void onItemClicked(Answer item) {
        // Stored before the null check, so a null click clears the selection and a later
        // saveTestResults records nothing.
        this.item = item;
        if (item == null) {
            return;
        }

        if (mAnswersMode != AnswersPresenter.Mode.EXAM) {
            explainLayout.setVisibility(View.VISIBLE);
        }

        // Whole seconds, truncated. For example, a click 12,900 ms after mStartMs records 12.
        int value = (int) ((System.currentTimeMillis() - mStartMs) / 1000);

        testResult.setQuestionId(questionId);
        testResult.setAnswerTime(value);
        // Every click overwrites the same TestResult, so the last click before saving wins.
        testResult.setSelected(item.getType());
        testResult.setCorrect((item.isCorrect() ? 1 : 0));
        // Education mode records on every click. Other modes record only when next is pressed.
        if (mAnswersMode == AnswersPresenter.Mode.EDUCATION) {
            saveTestResults();
            saveAnswer(item);
        }
    }

    public void saveTestResults() {
        // With no answer chosen, nothing is recorded for this question index.
        if (item == null) {
            return;
        }
        // The host activity must be an ExamActivity. The result is passed along with
        // questionIndex.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((ExamActivity) activity).addTestResultsToList(testResult, questionIndex);
        }
    }

    public void saveAnswer(Answer answer) {
        if (answer == null) {
            return;
        }
        // The host activity must be an ExamActivity for the answer to be stored.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((ExamActivity) activity).addAnswerToList(answer);
        }
    }

    protected void startTimer(int seconds) {
        // Shows the full duration straight away, before the first tick. For example,
        // startTimer(20) displays 20000 ms.
        setTime(TimeUnit.SECONDS.toMillis(seconds));
        // Ticks once a second with the remaining milliseconds; when it finishes, onTimerFinished
        // is called.
        mCountDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(seconds), TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                onTimerTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                onTimerFinished();
            }
        }.start();
    }

    protected void stopTimer() {
        // Nothing has been started yet, so there is nothing to cancel.
        if (mCountDownTimer == null) {
            return;
        }
        mCountDownTimer.cancel();
    }

    /**
     * The default only zeroes the display; subclasses add disabling and advancing.
     */
    protected void onTimerFinished() {
        setTime(0L);
    }

    protected void onTimerTick(long millisUntilFinished) {
        setTime(millisUntilFinished);
    }

    protected void setTime(long time) {
        // The parent must be a QuestionsBaseFragment. Without a parent, time updates are dropped.
        QuestionsBaseFragment questionsBaseFragment = (QuestionsBaseFragment) getParentFragment();
        if (questionsBaseFragment != null) {
            questionsBaseFragment.setTime(time);
        }
    }

    @Override
    public void onClick(View v) {
        // Shows or hides the parent's bars when the page background is tapped.
        QuestionsBaseFragment questionsBaseFragment = (QuestionsBaseFragment) getParentFragment();
        if (questionsBaseFragment != null) {
            questionsBaseFragment.toggleBars();
        }
    }
}
