/*
 * Runs a question session in exam, fused or education mode by attaching the matching question
 * fragment, which then pushes answers, shown questions and per-question results back into this
 * activity. The two static start methods check that enough questions exist, or else show a dialog
 * instead of launching. They then pass category, package, mode and question type as intent extras
 * that bindViews reads back. setQuestionsList resets and recounts the main and special part
 * totals, and addTestResultsToList tallies good and bad answers per part. endTest, or a back press
 * mid-test, saves a Test summary row and then the results linked to its id.
 */
package pl.evrinia.Evrinia.modules.exam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.evrinia.Evrinia.BaseActivity;
import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Answer;
import pl.evrinia.Evrinia.data.models.Category;
import pl.evrinia.Evrinia.data.models.Question;
import pl.evrinia.Evrinia.data.models.Test;
import pl.evrinia.Evrinia.data.models.TestResult;
import pl.evrinia.Evrinia.modules.exam.modes.EducationQuestionsFragment;
import pl.evrinia.Evrinia.modules.exam.modes.ExamQuestionsFragment;
import pl.evrinia.Evrinia.modules.exam.modes.FusedQuestionsFragment;
import pl.evrinia.Evrinia.modules.exam.modes.ShowQuestionsFragment;
import pl.evrinia.Evrinia.modules.stats.ExamStatsFragment;
import pl.evrinia.Evrinia.network.ApiConnection;
import pl.evrinia.Evrinia.network.BaseCallback;
import pl.evrinia.Evrinia.network.models.BaseResponse;

public class ExamActivity extends BaseActivity {

    private static final String TAG = "ExamActivity";

    /**
     * Intent extra keys written by the start methods and read back in bindViews.
     */
    private static final String EXAM_MODE = "ExamActivity.EXAM_MODE";
    private static final String QUESTIONS_TYPE = "ExamActivity.QUESTIONS_TYPE";

    private static final String PACKAGE_ID = "ExamActivity.PACKAGE_ID";
    private static final String CATEGORY_ID = "ExamActivity.CATEGORY_ID";

    private Category mCategory;

    private pl.evrinia.Evrinia.data.models.Package mPackage;

    /**
     * -1 means no id was passed; bindViews uses it as the default, and saveTest turns a package id
     * of -1 into null.
     */
    private long mCategoryId = -1;
    private long mPackageId = -1;

    private int mExamMode;
    private int mQuestionsType;

    private Toolbar mToolbar;

    /**
     * Results pile up across answers until saveTestsResults stores and clears them, so each saved
     * test gets only the results since the last save.
     */
    private List<TestResult> testResultList = new ArrayList<>();
    private Date createdDate;
    private Date startDate;
    private Date endDate;
    /**
     * Positions of wrong answers, handed to ExamStatsFragment; only clearBadAnswerList empties it,
     * so it is not reset between runs by endTest.
     */
    private ArrayList<Integer> badAnswerNrList = new ArrayList<>();
    /**
     * Stays 0 until the first endTest, which sets it to that saved test's id; saveTest links every
     * later test to that first one as its parent.
     */
    private long rootParentId;
    private List<Answer> answerList = new ArrayList<>();
    private List<Question> showedQuestion = new ArrayList<>();
    /**
     * Becomes questionsTotal in saveTest, so a test counts every loaded question, answered or not.
     */
    private int questionAmount;
    /**
     * Set by startTest, true only in Mode.EXAM, and used when a back press saves a partial run.
     */
    private boolean examMode;

    /**
     * Per-part counters: setQuestionsList fills the totals and zeroes the rest, and
     * addTestResultsToList increments the good and bad counts.
     */
    private int examMainPartTotal;
    private int examSpecialPartTotal;
    private int examMainPartGoodAnswer;
    private int examMainPartBadAnswer;
    private int examSpecialPartGoodAnswer;
    private int examSpecialPartBadAnswer;

    private List<Question> questionsList;

    public static void start(Context context, Long categoryId) {
        // An exam needs at least 32 questions: with 31 the dialog shows and no activity starts.
        List<Question> questions = QueryUtils.getExamQuestionList(categoryId);

        if (questions.size() < 32) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.dialog_no_exam_questions)
                    .setPositiveButton("OK", null)
                    .show();

            return;
        }

        Intent intent = new Intent(context, ExamActivity.class);
        intent.putExtra(CATEGORY_ID, categoryId);
        // No package id or question type is put here, so bindViews falls back to -1 and Type.ALL.
        intent.putExtra(EXAM_MODE, Mode.EXAM);

        context.startActivity(intent);
    }

    public static void start(Context context, pl.evrinia.Evrinia.data.models.Package pack, @ExamMode int examMode, @QuestionsType int questionsType) {
        List<Question> questions = QueryUtils.getQuestionList(pack, questionsType, true);

        // Unlike the exam path, one question is enough to start.
        if (questions.isEmpty()) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.dialog_no_education_questions)
                    .setPositiveButton("OK", null)
                    .show();

            return;
        }

        Intent intent = new Intent(context, ExamActivity.class);
        intent.putExtra(CATEGORY_ID, pack.getCategoryId());
        intent.putExtra(PACKAGE_ID, pack.getId());
        intent.putExtra(EXAM_MODE, examMode);
        intent.putExtra(QUESTIONS_TYPE, questionsType);

        context.startActivity(intent);
    }

    @Override
    public int layout() {
        return R.layout.activity_exam;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on bindViews having already set mToolbar, mCategory and mPackage; otherwise the
        // toolbar reference is null here.
        mToolbar.setSubtitle(getSubtitle());

        // The callbacks are empty, so the outcome of this call has no effect on the session.
        activateSubscription();
        startTest();
    }

    @Override
    public void bindViews() {
        setSupportActionBar(mToolbar = findViewById(R.id.toolbar));
        mExamMode = getIntent().getIntExtra(EXAM_MODE, Mode.EXAM);
        mQuestionsType = getIntent().getIntExtra(QUESTIONS_TYPE, Type.ALL);

        mCategoryId = getIntent().getLongExtra(CATEGORY_ID, -1);
        mPackageId = getIntent().getLongExtra(PACKAGE_ID, -1);
        mCategory = QueryUtils.getCategory(mCategoryId);
        mPackage = QueryUtils.getPackage(mPackageId);
    }

    @Override
    public Integer getInsetsTarget() {
        return R.id.content;
    }

    private void activateSubscription() {
        ApiConnection.get().activateSubscriptionCall()
                .enqueue(new BaseCallback<BaseResponse>() {
                    @Override
                    protected void onFailure(String message, boolean canceled) {

                    }

                    @Override
                    protected void onSuccess(BaseResponse baseResponse) {

                    }
                });
    }

    public void startTest() {
        // Every mode uses the same tag and replaces the content without a back stack entry; an
        // unknown mode attaches nothing and leaves examMode false.
        switch (mExamMode) {
            case Mode.EXAM:
                attachFragment(ExamQuestionsFragment.newInstance(
                        mCategoryId), "QuestionsFragment", false);
                examMode = true;
                break;

            case Mode.FUSED:
                attachFragment(FusedQuestionsFragment.newInstance(
                        mPackageId, mQuestionsType), "QuestionsFragment", false);
                examMode = false;
                break;

            case Mode.EDUCATION:
                attachFragment(EducationQuestionsFragment.newInstance(
                        mPackageId, mQuestionsType), "QuestionsFragment", false);
                examMode = false;
                break;
        }

        // Both dates mark the same moment; endDate is filled in later by endTest or onBackPressed.
        createdDate = Calendar.getInstance().getTime();
        startDate = Calendar.getInstance().getTime();
    }

    public void addToShowed(Question question) {
        // Uses Question.equals, so a question shown twice is kept once.
        if (showedQuestion.contains(question)) {
            return;
        }
        showedQuestion.add(question);
    }

    /**
     * Returns the live list, so callers' changes affect this activity's state.
     */
    public List<Question> getShowedSet() {
        return showedQuestion;
    }

    public void clearShowedSet() {
        showedQuestion.clear();
    }

    public void clearAnswersList() {
        answerList.clear();
    }

    /**
     * Resets all six counters before counting. For example, 20 questions in exam category 1 and 12
     * in others give main total 20, special total 12 and questionAmount 32.
     */
    public void setQuestionsList(List<Question> qList) {
        examMainPartTotal = 0;
        examSpecialPartTotal = 0;
        examMainPartGoodAnswer = 0;
        examMainPartBadAnswer = 0;
        examSpecialPartGoodAnswer = 0;
        examSpecialPartBadAnswer = 0;

        // exam category 1 is the main part, everything else the special part
        for (Question q : qList) {
            if(q.getExamCategory() == 1) {
                examMainPartTotal++;
            } else {
                examSpecialPartTotal++;
            }
        }

        questionAmount = qList.size();
        questionsList = qList;
    }

    public List<Question> getExamQuestionLists() {
        return questionsList;
    }

    public Answer getAnswer(long questionId) {
        // Linear search that returns the first answer with a matching question id, or null if none
        // was added.
        for (Answer ans : answerList) {
            if (ans.getQuestionId().equals(questionId)) {
                return ans;
            }
        }
        return null;
    }

    /**
     * No duplicate check, so getAnswer returns the earliest answer added for a question.
     */
    public void addAnswerToList(Answer answer) {
        answerList.add(answer);
    }

    /**
     * A correct value of 0 counts as bad and records pos; any other value counts as good. The
     * question is reloaded to learn its exam category, 1 being the main part.
     */
    public void addTestResultsToList(TestResult testResult, int pos) {
        testResultList.add(testResult);
        Question q = QueryUtils.getQuestion(testResult.getQuestionId());
        int category = q.getExamCategory();
        if (testResult.getCorrect() == 0) {
            badAnswerNrList.add(pos);
            if(category == 1) {
                examMainPartBadAnswer++;
            } else {
                examSpecialPartBadAnswer++;
            }
        } else {
            if(category == 1) {
                examMainPartGoodAnswer++;
            } else {
                examSpecialPartGoodAnswer++;
            }
        }
    }

    public void clearBadAnswerList() {
        badAnswerNrList.clear();
    }

    public void endTest(boolean isExam, boolean shouldStartNewTest) {
        endDate = Calendar.getInstance().getTime();
        // saveTest reads testResultList, so it must run before saveTestsResults, which clears that
        // list. It also needs the old rootParentId, so the first saved test gets no parent and
        // never points at itself.
        long testNr = saveTest(isExam, shouldStartNewTest);
        // Only the first endTest sets the root; later runs keep pointing at it.
        if(rootParentId == 0) {
            rootParentId = testNr;
        }

        saveTestsResults(testNr);
        // Replaces the question fragment with the stats view; mPackageId may still be -1 for an
        // exam.
        attachFragment(ExamStatsFragment.newInstance(testNr, isExam, badAnswerNrList, mPackageId),
                "ExamStatsFragment", false);
    }

    /**
     * Stamps each pending result with the saved test id, stores them in one call and clears the
     * list for the next run.
     */
    public void saveTestsResults(long testNr) {
        for (TestResult t : testResultList) {
            t.setTestId(testNr);
        }
        QueryUtils.saveTestResults(testResultList);
        testResultList.clear();
    }

    /**
     * Builds the summary from testResultList. For example, two correct answers worth 1 and 3
     * points and one bad worth 2 give pointsCorrect 4, pointsBad 2 and pointsTotal 6, with
     * questionsTotal taken from questionAmount.
     */
    public long saveTest(boolean isExam, boolean shouldStartNewTest) {
        Test test = new Test();
        List<Integer> listOfCorrectAnswerTime = new ArrayList<>();
        List<Integer> listOfBadAnswerTime = new ArrayList<>();

        int questionsCorrect = 0;
        int questionsBad = 0;
        int pointsCorrect = 0;
        int pointsBad = 0;

        // Only a correct value of exactly 1 counts as correct here; each answer triggers a
        // question lookup for its points.
        for (TestResult t : testResultList) {
            if (t.getCorrect() == 1) {
                questionsCorrect++;
                pointsCorrect += QueryUtils.getQuestion(t.getQuestionId()).getPoints();
                listOfCorrectAnswerTime.add(t.getAnswerTime());
            } else {
                questionsBad++;
                pointsBad += QueryUtils.getQuestion(t.getQuestionId()).getPoints();
                listOfBadAnswerTime.add(t.getAnswerTime());
            }
        }

        int questionsTotal = questionAmount;
        if (rootParentId > 0) {
            test.setParent(QueryUtils.getTest(rootParentId));
        }
        test.setPointsCorrect(pointsCorrect);
        test.setQuestionsCorrect(questionsCorrect);
        test.setPointsBad(pointsBad);
        test.setQuestionsBad(questionsBad);
        test.setQuestionsTotal(questionsTotal);
        test.setPointsTotal(pointsCorrect + pointsBad);
        test.setAverageCorrectAnswer((int) getAverageTime(listOfCorrectAnswerTime));
        test.setAverageBadAnswer((int) getAverageTime(listOfBadAnswerTime));
        test.setCategoryId(mCategoryId);
        test.setPackageId(mPackageId == -1? null : mPackageId);
        test.setStart(startDate);
        test.setEnd(endDate);
        test.setCreated(createdDate);
        // finished mirrors shouldStartNewTest, and the back press path always passes false.
        test.setFinished(shouldStartNewTest ? 1 : 0);
        test.setSync(0);
        test.setExamMode(isExam ? 1 : 0);

        return QueryUtils.saveTest(test);
    }

    /**
     * The sum is divided as integers before conversion to float, so times 3 and 4 give 7 / 2 = 3,
     * not 3.5; an empty list gives 0.
     */
    public float getAverageTime(List<Integer> time) {
        int sum = 0;
        for (Integer t : time) {
            sum += t;
        }
        return time.size() > 0 ? sum / time.size() : 0;
    }

    /**
     * With isBackStackBtn the fragment is added on top and recorded on the back stack under tag;
     * otherwise it replaces the content with no back entry. commitAllowingStateLoss lets the
     * commit run even after the state is saved.
     */
    public void attachFragment(Fragment newFragment, String tag, boolean isBackStackBtn) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isBackStackBtn) {
            transaction.addToBackStack(tag);
            transaction.add(R.id.content, newFragment, tag);
        } else {
            transaction.replace(R.id.content, newFragment, tag);
        }
        transaction.commitAllowingStateLoss();
    }

    public int getExamMainPartTotal() {
        return examMainPartTotal;
    }

    public int getExamSpecialPartTotal() {
        return examSpecialPartTotal;
    }

    public int getExamMainPartBadAnswer() {
        return examMainPartBadAnswer;
    }

    public int getExamSpecialPartBadAnswer() {
        return examSpecialPartBadAnswer;
    }

    public int getExamMainPartGoodAnswer() {
        return examMainPartGoodAnswer;
    }

    public int getExamSpecialPartGoodAnswer() {
        return examSpecialPartGoodAnswer;
    }

    /**
     * Any mode other than EXAM gets the education label; a category name wins over a package name,
     * and with neither only the label remains.
     */
    protected String getSubtitle() {
        String subtitle;

        if (mExamMode != Mode.EXAM) {
            subtitle = getString(R.string.education_label);
        } else {
            subtitle = getString(R.string.exam_label);
        }

        if (mCategory != null) {
            return subtitle + ' ' + mCategory.getName();
        }

        if (mPackage != null) {
            return subtitle + ' ' + mPackage.getName();
        }

        return subtitle;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);

        // Once ExamStatsFragment or the review of the test is showing, endTest has already saved
        // this run. Saving here again would add a duplicate empty test. Leaving mid-test stores the
        // partial run with finished = 0.
        if (!(f instanceof ExamStatsFragment) && !(f instanceof ShowQuestionsFragment)) {
            // endDate must be refreshed before saveTest reads it, or the partial run would keep
            // the previous end time or null.
            endDate = Calendar.getInstance().getTime();
            // examMode comes from startTest, so a mode other than EXAM saves as non-exam.
            long newTestNr = saveTest(examMode, false);
            saveTestsResults(newTestNr);
        }

        super.onBackPressed();
    }

    /**
     * Restricts annotated ints to the Mode constants at compile time; the annotation is not kept
     * at runtime.
     */
    @IntDef({Mode.EXAM, Mode.FUSED, Mode.EDUCATION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExamMode {
    }

    /**
     * Values travel as the EXAM_MODE int extra and select the fragment in startTest.
     */
    public static class Mode {

        public static final int EXAM = 0;
        public static final int FUSED = 1;
        public static final int EDUCATION = 2;

    }

    /**
     * Question filters passed to QueryUtils.getQuestionList and to the fused and education
     * fragments; bindViews defaults to ALL.
     */
    @IntDef({Type.ALL, Type.SOLVED, Type.UNSOLVED, Type.CORRECT, Type.INCORRECT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface QuestionsType {
    }

    public static class Type {

        public static final int ALL = 0;
        public static final int SOLVED = 1;
        public static final int UNSOLVED = 2;
        public static final int CORRECT = 3;
        public static final int INCORRECT = 4;

    }


}
