/*
 * Shows the results of one finished test. It lists correct, wrong and unanswered counts, overall
 * and split into main and special parts, along with the time taken and a numbered circle for each
 * wrong answer. For exam mode 1 it also shows a pass or fail banner. The test id, wrong-answer
 * numbers, package id and exam flag arrive through the arguments that newInstance builds, and
 * onCreate loads the Test from QueryUtils. Part counts and the number of shown questions are read
 * from the host, which must be an ExamActivity because the code casts to it. The buttons reopen
 * the test in ShowQuestionsFragment or start a new run over the wrongly answered questions.
 */
package pl.evrinia.Evrinia.modules.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Test;
import pl.evrinia.Evrinia.data.models.TestResult;
import pl.evrinia.Evrinia.misc.BaseFragment;
import pl.evrinia.Evrinia.modules.exam.ExamActivity;
import pl.evrinia.Evrinia.modules.exam.modes.EducationQuestionsFragment;
import pl.evrinia.Evrinia.modules.exam.modes.FusedQuestionsFragment;
import pl.evrinia.Evrinia.modules.exam.modes.ShowQuestionsFragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class ExamStatsFragment extends BaseFragment {
    public static final String TAG = "ExamStatsFragment";

    public static final String PARENT_IS_EXAM = TAG + ".PARENT_IS_EXAM";
    public static final String TEST_ID = TAG + ".TEST_ID";
    public static final String PACKAGE_ID = TAG + ".PACKAGE_ID";
    private long testId;
    /**
     * -1 when the arguments do not hold a package id.
     */
    private long mPackageId = -1;
    private Test test;

    public static final String BAD_ANSWER_LIST = TAG + ".BAD_ANSWER_LIST";
    /**
     * 1-based numbers of wrongly answered questions. setBadAnswerNr turns each one into a circle
     * and subtracts 1 to get the position for ShowQuestionsFragment.
     */
    private List<Integer> badAnswerList;

    private TextView goodAnswer;
    private TextView goodMainPart;
    private TextView goodSpecPart;
    private TextView badAnswer;
    private TextView badMainPart;
    private TextView badSpecPart;
    private TextView notGranted;
    private TextView notGrantedMainPart;
    private TextView notGrantedSpecPart;
    private LayoutInflater mInflater;
    private TextView testSolutionTime;
    private TextView averageAnswerTime;
    /**
     * Main and special part totals and counts, copied from ExamActivity by getExamCategories.
     */
    private int mainTotal;
    private int mainBad;
    private int mainGood;
    private int specialTotal;
    private int specialBad;
    private int specialGood;

    private FlowLayout flowLayout;
    private LinearLayout circleLayout;
    public Button showTest;
    public Button correctError;
    private TextView examRatePart1;
    private TextView examRatePart2;
    private LinearLayout examInfoLayout;
    private boolean parentIsExam;

    public ExamStatsFragment() {
    }

    /**
     * Packs the four values into the arguments Bundle, which the fragment keeps when it is
     * recreated. badAnswerList must not be null, because setBadAnswerNr calls size on it.
     */
    public static ExamStatsFragment newInstance(long testId, boolean parentIsExam, ArrayList<Integer> badAnswerList, long packageId) {
        Bundle bundle = new Bundle(4);
        bundle.putBoolean(PARENT_IS_EXAM, parentIsExam);
        bundle.putLong(TEST_ID, testId);
        bundle.putLong(PACKAGE_ID, packageId);
        bundle.putIntegerArrayList(BAD_ANSWER_LIST, badAnswerList);
        ExamStatsFragment fragment = new ExamStatsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, testId stays 0 and badAnswerList stays null.
        if(getArguments() != null){
            testId = getArguments().getLong(TEST_ID);
            badAnswerList = getArguments().getIntegerArrayList(BAD_ANSWER_LIST);
            parentIsExam = getArguments().getBoolean(PARENT_IS_EXAM);
            mPackageId = getArguments().getLong(PACKAGE_ID, -1L);
        }
        mInflater = LayoutInflater.from(getContext());
        // Loaded once here. setupViews reads counts, points and times from this object without a
        // null check.
        test = QueryUtils.getTest(testId);
    }

    @Override
    protected void bindViews(View view) {
        goodAnswer = view.findViewById(R.id.good_answer);
        goodMainPart = view.findViewById(R.id.good_maim_part);
        goodSpecPart = view.findViewById(R.id.good_spec_part);
        badAnswer = view.findViewById(R.id.bad_answer);
        badMainPart = view.findViewById(R.id.bad_main_part);
        badSpecPart = view.findViewById(R.id.bad_spec_part);
        notGranted = view.findViewById(R.id.not_granted);
        notGrantedMainPart = view.findViewById(R.id.not_granted_main_part);
        notGrantedSpecPart = view.findViewById(R.id.not_granted_spec_part);
        testSolutionTime = view.findViewById(R.id.test_solution_time);
        averageAnswerTime = view.findViewById(R.id.average_answer_time);
        flowLayout = view.findViewById(R.id.flow_layout);
        circleLayout = view.findViewById(R.id.cirlce_layout);
        showTest = view.findViewById(R.id.show_test);
        correctError = view.findViewById(R.id.correct_error);
        examRatePart1 = view.findViewById(R.id.egzam_rate_part1);
        examRatePart2 = view.findViewById(R.id.egzam_rate_part2);
        examInfoLayout = view.findViewById(R.id.egzam_info);
    }

    @Override
    protected void setupViews(View view) {

        int goodAnswers = test.getQuestionsCorrect();
        int badAnswers = test.getQuestionsBad();
        // Stays 0 when there is no activity, which in exam mode 1 leads to the unfinished banner.
        int showedSize = 0;
        /*Get count of showed questions*/
        FragmentActivity activity = getActivity();
        if (activity != null)
            showedSize = ((ExamActivity)activity).getShowedSet().size();

        int totalQuestion=0;
        // In mode 0 the total is the number of questions the activity has shown, not the test's
        // stored total. For example, 10 shown with 6 good and 2 bad displays 6/10, 2/10 and 2
        // unanswered.
        if(test.getExamMode() == 0) {
                totalQuestion = showedSize;
        }else
            totalQuestion = test.getQuestionsTotal();

        // This must run before the texts below, which read the main and special part counts.
        // Without an activity those fields keep their previous values, which are 0 on first use.
        getExamCategories();

        Date start = test.getStart();
        Date end = test.getEnd();
        goodAnswer.setText(goodAnswers + "/" + totalQuestion+"(" + test.getCorrectPoints() + "pkt)");
        goodMainPart.setText(mainGood + "");
        goodSpecPart.setText(specialGood + "");
        badAnswer.setText(badAnswers + "/"+totalQuestion);
        badMainPart.setText(mainBad + "");
        badSpecPart.setText(specialBad + "");
        // Unanswered is the total minus good and bad. For example, a total of 40 with 30 good and
        // 5 bad shows 5.
        notGranted.setText("" + (totalQuestion-(goodAnswers + badAnswers)));
        // The same subtraction is done per part, using the counts that getExamCategories filled
        // in.
        notGrantedMainPart.setText((mainTotal-(mainGood+mainBad)) + "");
        notGrantedSpecPart.setText((specialTotal-(specialGood + specialBad)) + "");
        // Duration in whole seconds. The millisecond difference is a long divided by 1000 with
        // integer division, so 90500 ms shows 90.
        testSolutionTime.setText((end.getTime()-start.getTime()) / 1000 + " sek");
        averageAnswerTime.setText(test.getAverageCorrectAnswer() + " sek");

        setBadAnswerNr();

        // Only exam mode 1 gets a banner. With fewer than 32 shown questions the exam is
        // unfinished. Otherwise 68 or more correct points is a pass and anything less is not
        // counted. For example, 32 shown with 70 points passes, while 31 shown with 70 points is
        // unfinished.
        if(test.getExamMode() == 1 ){
            if(showedSize < 32){
                showExamUnfinished();
            }
            else if ((test.getCorrectPoints() >= 68)){
                showExamPassed();
            }else
                showExamNotCounted();
        }

        // Both button handlers work through the hosting ExamActivity and do nothing if the
        // fragment is detached.
        correctError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity == null)
                    return;

                // Collects the ids of questions whose stored result has correct equal to 0. They
                // come from QueryUtils results for this test, not from badAnswerList.
                List<Long> badQuestionIds = new ArrayList<>();
                for(TestResult testResult : QueryUtils.getTestResult(testId)) {
                    if (testResult.getCorrect() == 0)
                        badQuestionIds.add(testResult.getQuestionId());
                }
                // From an exam, the wrong questions open in FusedQuestionsFragment. Otherwise they
                // open in EducationQuestionsFragment with an extra true flag. Both receive -1 and
                // Type.ALL, and the activity's bad-answer list is cleared after the new fragment
                // is attached.
                if(parentIsExam) {
                    ((ExamActivity) activity).attachFragment(FusedQuestionsFragment.newInstance((long) -1, ExamActivity.Type.ALL, badQuestionIds), "QuestionsFragment", false);
                }else
                    ((ExamActivity) activity).attachFragment(EducationQuestionsFragment.newInstance(-1l, ExamActivity.Type.ALL, badQuestionIds , true), "QuestionsFragment", false);

                ((ExamActivity) activity).clearBadAnswerList();
            }
        });

        showTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShowTest(0);
            }
        });
    }

    /**
     * Opens the test review at a 0-based question position. The show button passes 0, and each
     * circle passes its number minus 1.
     */
    public void startShowTest(int position){
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        ((ExamActivity) activity).attachFragment(ShowQuestionsFragment.newInstance(testId, position), "ShowQuestionsFragment", false);
    }

    /**
     * Copies the six part counters from ExamActivity into fields. With no activity it returns
     * early and leaves the fields unchanged.
     */
    public void getExamCategories(){
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        mainTotal =  ((ExamActivity) activity).getExamMainPartTotal();
        specialTotal = ((ExamActivity) activity).getExamSpecialPartTotal();
        mainBad =  ((ExamActivity) activity).getExamMainPartBadAnswer();
        specialBad = ((ExamActivity) activity).getExamSpecialPartBadAnswer();
        mainGood = ((ExamActivity) activity).getExamMainPartGoodAnswer();
        specialGood = ((ExamActivity) activity).getExamSpecialPartGoodAnswer();
    }

    public void setBadAnswerNr(){
        // With no wrong answers the circle row is removed from the layout, and the retry button is
        // hidden but keeps its space.
        if(badAnswerList.size() == 0){
            circleLayout.setVisibility(View.GONE);
            correctError.setVisibility(View.INVISIBLE);
            return;
        }
        // Inflates one circle per wrong answer, in list order, and adds it to the flow layout,
        // which wraps the circles across lines.
        for(int i = 0; i< badAnswerList.size();i++) {
            View v = mInflater.inflate(R.layout.item_circle, null,false);
            TextView circle = v.findViewById(R.id.nr_bad_answer);
            circle.setText((badAnswerList.get(i)).toString());
            // A final copy of i is captured so that each click handler keeps its own index.
            final int p = i;
            circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, question number 5 opens position 4.
                    startShowTest((badAnswerList.get(p))-1);
                }
            });
            flowLayout.addView(v);
        }
    }

    /**
     * The three banner states share one layout and differ only in background colour and the two
     * strings.
     */
    public void showExamPassed(){
        examInfoLayout.setVisibility(View.VISIBLE);
        examInfoLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        examRatePart1.setText(getString(R.string.stats_score_positive));
        examRatePart2.setText(getString(R.string.stats_exam_passed));
    }

    public void showExamNotCounted(){
        examInfoLayout.setVisibility(View.VISIBLE);
        examInfoLayout.setBackgroundColor(getResources().getColor(R.color.testy_red));
        examRatePart1.setText(getString(R.string.stats_score_negative));
        examRatePart2.setText(getString(R.string.stats_exam_not_counted));
    }

    public void showExamUnfinished(){
        examInfoLayout.setVisibility(View.VISIBLE);
        examInfoLayout.setBackgroundColor(getResources().getColor(R.color.testy_gray_dark));
        examRatePart1.setText(getString(R.string.stats_score_negative));
        examRatePart2.setText(getString(R.string.stats_exam_unfinished));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_exam_stats;
    }
}
