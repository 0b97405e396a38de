/*
 * Shows a package's questions in a swipeable pager with a running timer. Arguments carry the
 * package, a question type filter, an optional list of question ids and a mode flag. onCreate
 * loads the questions; setupViews builds the pager, passes the list to ExamActivity and starts the
 * timer. Each selected page is recorded in the activity as shown, and swiping past the last page
 * asks whether to finish. Question pages are created in education answer mode.
 */
package pl.evrinia.Evrinia.modules.exam.modes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Question;
import pl.evrinia.Evrinia.modules.exam.ExamActivity;
import pl.evrinia.Evrinia.modules.exam.answers.AnswersPresenter;
import pl.evrinia.Evrinia.modules.exam.question.QuestionPhotoFragment;
import pl.evrinia.Evrinia.modules.exam.question.QuestionVideoFragment;
import pl.evrinia.Evrinia.view.CustomViewPagerEndSwipe;

public class EducationQuestionsFragment extends QuestionsBaseFragment
        implements ViewPager.OnPageChangeListener, CustomViewPagerEndSwipe.OnSwipeOutListener {

    protected CustomViewPagerEndSwipe mViewPager;

    private pl.evrinia.Evrinia.data.models.Package mPackage;
    private QuestionAdapter mQuestionAdapter;

    /**
     * Stays -1 when no arguments were given, and the package is still looked up with that value.
     */
    private long mPackageId = -1;
    private boolean isCorrectMode;
    private int mQuestionsType;
    private static final String PACKAGE_ID = "QuestionsFragment.PACKAGE_ID";
    private static final String QUESTIONS_TYPE = "QuestionsFragment.QUESTIONS_TYPE";
    private static final String ID_LIST = "QuestionsFragment.ID_LIST";
    private static final String IS_CORRECT = "QuestionsFragment.IS_PREVIEW";

    public static EducationQuestionsFragment newInstance(final Long packageId, int questionsType) {
        return newInstance(packageId, questionsType, null, false);
    }

    /**
     * Bundle has no setter for a list of longs, so the ids travel as Integer: each is narrowed
     * with intValue here and widened back in onCreate. A null idList becomes an empty list, which
     * makes the fragment load by package and type.
     */
    public static EducationQuestionsFragment newInstance(final Long packageId,
                                                         int questionsType, List<Long> idList, boolean isCorrectMode) {
        ArrayList<Integer> intIds = new ArrayList<>();
        if (idList != null) {
            for (Long l : idList)
                intIds.add(l.intValue());
        }
        Bundle args = new Bundle(4);
        args.putLong(PACKAGE_ID, packageId);
        args.putInt(QUESTIONS_TYPE, questionsType);
        args.putIntegerArrayList(ID_LIST, intIds);
        args.putBoolean(IS_CORRECT, isCorrectMode);
        EducationQuestionsFragment fragment = new EducationQuestionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments()!=null){
            mPackageId = getArguments().getLong(PACKAGE_ID, -1);
            isCorrectMode = getArguments().getBoolean(IS_CORRECT);
            mQuestionsType = getArguments().getInt(QUESTIONS_TYPE, ExamActivity.Type.ALL);
            List<Integer> intIds = getArguments().getIntegerArrayList(ID_LIST);
            if(intIds!=null)
                for (Integer i:intIds)
                    idList.add(i.longValue());
        }

        // In this mode the activity's recorded answers and its set of shown questions are cleared
        // before the questions load.
        if(isCorrectMode){
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ExamActivity examActivity = (ExamActivity) activity;
                examActivity.clearAnswersList();
                examActivity.clearShowedSet();
            }
        }
        mPackage = QueryUtils.getPackage(mPackageId);
        setQuestionList();
    }

    /**
     * An empty id list loads the package's questions filtered by type. Otherwise each listed id is
     * fetched in list order and appended to mQuestionList.
     */
    public void setQuestionList(){
        if(idList.isEmpty()) {
            mQuestionList = QueryUtils.getQuestionList(mPackage, mQuestionsType, true);
        } else{
            for(Long l:idList) {
                mQuestionList.add(QueryUtils.getQuestion(l));
            }
        }
    }

    @Override
    protected void bindViews(@NonNull View view) {
        super.bindViews(view);
        mViewPager = view.findViewById(R.id.question_pager);
    }

    @Override
    protected void setupViews(@NonNull View view) {
        super.setupViews(view);
        mQuestionAdapter = new QuestionAdapter(getChildFragmentManager(), mQuestionList, this);
        mViewPager.setAdapter(mQuestionAdapter);
        mViewPager.addOnPageChangeListener(this);
        // ViewPager does not call onPageSelected for the initial page, so the first question is
        // reported here by hand. The guard avoids calling get(0) on an empty list.
        if (!mQuestionList.isEmpty()) {
            onPageSelected(0);
        }
        mViewPager.setOnSwipeOutListener(this);
        sendQuestionListToActivity();
        startTimer();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_education_question;
    }

    protected int getAnswersMode() {
        return AnswersPresenter.Mode.EDUCATION;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    public void sendToShow(Question question){
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ExamActivity examActivity = (ExamActivity) activity;
            examActivity.addToShowed(question);
        }
    }

    public void sendQuestionListToActivity(){
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ExamActivity examActivity = (ExamActivity) activity;
            examActivity.setQuestionsList(mQuestionList);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The current question is set first because onQuestionShown uses it. The activity then
        // records it as shown, and the adapter is told the new position.
        mCurrentQuestion = mQuestionList.get(position);
        sendToShow(mCurrentQuestion);
        mQuestionAdapter.onPageSelected(position);
        onQuestionShown(mCurrentQuestion, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Not reset in onDestroyView, so a rebuilt view resumes counting from the last value.
     */
    int seconds = 0;
    private boolean dialogIsShow = false;
    private final Handler handler = new Handler();

    /**
     * Ticks once a second starting at zero and passes milliseconds; the third tick calls
     * setTime(2000). The Handler runs on the main looper; onDestroyView stops the ticks, and the
     * new view starts them again.
     */
    public void startTimer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setTime(seconds * 1000);
                seconds++;
                handler.postDelayed(this, 1000);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Removing every callback stops the self-reposting tick, so it no longer calls setTime
        // once the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onSwipeOutAtStart() {
    }

    @Override
    public void onSwipeOutAtEnd() {
        // Swiping past the last page offers to finish; swiping before the first page does nothing.
        showDialog();
    }

    public void showDialog() {
        // The flag stops repeated swipe-out events from stacking dialogs. Either button, back or a
        // touch outside clears it.
        if (dialogIsShow) return;
        dialogIsShow = true;
        AlertDialog dialog;
        dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setTitle(getString(R.string.last_page));
        dialog.setMessage(getString(R.string.last_page_message));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The bars are shown again, then the finish button is clicked in code, so
                // finishing takes the same path as a tap on that button.
                showBars();
                mFinishButton.performClick();
                dialogIsShow = false;
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogIsShow = false;
            }
        });
        dialog.setOnCancelListener(d -> dialogIsShow = false);
        dialog.show();
    }

    @Override
    public QuestionPhotoFragment newPhotoInstance(long questionId, int questionNumber) {
        // getAnswersMode is protected, so a subclass can change the mode given to every question
        // page, photo or video.
        return QuestionPhotoFragment.newInstance(questionId, questionNumber, getAnswersMode());
    }

    @Override
    public QuestionVideoFragment newVideoInstance(long questionId, int questionNumber) {
        return QuestionVideoFragment.newInstance(questionId, questionNumber, getAnswersMode());
    }
}
