/*
 * Checks exam rules through direct calls instead of full sessions. It covers how the answer
 * presenter handles taps in learning, exam and preview modes, and how scores split into main and
 * special parts. It also checks that later endings of a run are saved with the run's first test as
 * their parent, and which verdict a run gets from its points and the questions shown. The exam
 * tests download package 2 of category 69 as the main package and start an exam for that category.
 */
package pl.evrinia.Evrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import pl.evrinia.Evrinia.data.Cache;
import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Answer;
import pl.evrinia.Evrinia.data.models.Question;
import pl.evrinia.Evrinia.data.models.TestResult;
import pl.evrinia.Evrinia.modules.exam.ExamActivity;
import pl.evrinia.Evrinia.modules.exam.answers.AnswersPresenter;

public class ExamRulesTest extends AppTestCase {

    @Test
    public void answersRevealOnceInLearningToggleInTheExamAndIgnoreTapsInPreview() {
        Activity host = host();
        List<Answer> answers = Arrays.asList(new Answer(1L, 101L, "true", null, true), new Answer(2L, 101L, "false", null, false));
        List<Answer> clicked = new ArrayList<>();

        LinearLayout learning = inflate(host, AnswersPresenter.Mode.EDUCATION, answers, clicked);
        // In learning mode the first tap, on the wrong answer, is reported and fixes the colors:
        // red for the tapped one and green for the right one. The second tap is ignored.
        learning.getChildAt(1).performClick();
        learning.getChildAt(0).performClick();
        assertEquals(Arrays.asList(answers.get(1)), clicked);
        assertEquals(ContextCompat.getColor(host, R.color.testy_red), ((Button) learning.getChildAt(1)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(host, R.color.testy_green), ((Button) learning.getChildAt(0)).getCurrentTextColor());

        clicked.clear();
        LinearLayout exam = inflate(host, AnswersPresenter.Mode.EXAM, answers, clicked);
        // In exam mode a second tap on the same answer clears the choice, which is reported as
        // null, and a tap on another answer picks that one.
        exam.getChildAt(1).performClick();
        exam.getChildAt(1).performClick();
        exam.getChildAt(0).performClick();
        assertEquals(Arrays.asList(answers.get(1), null, answers.get(0)), clicked);
        assertEquals(ContextCompat.getColor(host, R.color.testy_blue_light), ((Button) exam.getChildAt(1)).getCurrentTextColor());

        clicked.clear();
        // Preview mode reports no taps at all.
        inflate(host, AnswersPresenter.Mode.PREVIEW, answers, clicked).getChildAt(0).performClick();
        assertEquals(0, clicked.size());
    }

    @Test
    public void examSavesScoresPerPartWithTheRunsFirstTestAsParent() {
        ExamActivity exam = startExam();
        List<Question> questions = exam.getExamQuestionLists();
        // Two main-part questions right (3 and 4 s), one special-part question wrong, all of 3 points.
        exam.addTestResultsToList(result(questions.get(0), true, 3), 1);
        exam.addTestResultsToList(result(questions.get(1), true, 4), 2);
        exam.addTestResultsToList(result(questions.get(20), false, 5), 21);
        assertEquals("2 0 0 1", exam.getExamMainPartGoodAnswer() + " " + exam.getExamMainPartBadAnswer() + " "
                + exam.getExamSpecialPartGoodAnswer() + " " + exam.getExamSpecialPartBadAnswer());

        exam.endTest(true, true);
        idle();
        Cache.getDaoSession().clear();
        pl.evrinia.Evrinia.data.models.Test first = QueryUtils.getTestList().get(0);
        // Two right 3-point answers give 6 correct points and one wrong gives 3 bad points. The
        // total is 9 over the three answered, and the run has 32 questions.
        assertEquals("6 2 3 1 32 9", first.getCorrectPoints() + " " + first.getQuestionsCorrect() + " " + first.getPointsBad()
                + " " + first.getQuestionsBad() + " " + first.getQuestionsTotal() + " " + first.getPointsTotal());
        // The right answers took 3 and 4 s, and integer division of their sum by 2 gives 3; the
        // single wrong answer took 5 s.
        assertEquals(3, first.getAverageCorrectAnswer());
        assertEquals(5, first.getAverageBadAnswer());
        assertNull(first.getPackageId());
        assertNull(first.getParentId());
        assertEquals(Long.valueOf(69), first.getCategoryId());
        assertEquals(1, first.getFinished());
        assertEquals(1, first.getExamMode());
        assertEquals(3, QueryUtils.getTestResult(first.getId()).size());
        // The wrong answer's circle shows its position, 21.
        assertEquals("21", text(exam, R.id.nr_bad_answer));

        // Two more endings of the same run point back to the first test as their parent. Ending
        // with false saves the run unfinished, and the second saved test holds no results.
        exam.endTest(true, true);
        exam.endTest(true, false);
        List<pl.evrinia.Evrinia.data.models.Test> tests = QueryUtils.getTestList();
        assertEquals(first.getId(), tests.get(1).getParentId());
        assertEquals(first.getId(), tests.get(2).getParentId());
        assertEquals(0, tests.get(2).getFinished());
        assertEquals(0, QueryUtils.getTestResult(tests.get(1).getId()).size());
    }

    @Test
    public void examPassesAt68PointsOfAll32ShownAndIsUnfinishedWithFewerShown() {
        ExamActivity exam = startExam();
        List<Question> questions = exam.getExamQuestionLists();
        // No question has been marked as shown, so the verdict is unfinished even though every
        // question is answered.
        assertEquals(exam.getString(R.string.stats_exam_unfinished), verdict(exam, questions));

        for (Question question : questions) {
            // Every question must be marked as shown before a verdict counts.
            exam.addToShowed(question);
        }
        // The 74 points less two 3-point questions, then less a 1-point question too.
        assertEquals(exam.getString(R.string.stats_exam_passed), verdict(exam, questions, 0, 1));
        // 68 - 1 = 67 points gives the not-counted verdict.
        assertEquals(exam.getString(R.string.stats_exam_not_counted), verdict(exam, questions, 0, 1, 19));
    }

    private static ExamActivity startExam() {
        loadCatalogue();
        signIn();
        // The last argument true downloads package 2 as the main package.
        download(69L, 2, true);
        ExamActivity.start(host(), 69L);
        return startNext(ExamActivity.class);
    }

    private static LinearLayout inflate(Activity host, int mode, List<Answer> answers, List<Answer> clicked) {
        LinearLayout layout = new LinearLayout(host);
        AnswersPresenter.createPresenter(mode, host, answers, clicked::add).inflate(host.getLayoutInflater(), layout);
        return layout;
    }

    private static TestResult result(Question question, boolean correct, int seconds) {
        // The test id is left null, the answer text is always "true" and the time is the given
        // seconds.
        return new TestResult(null, null, question.getId(), "true", correct ? 1 : 0, seconds);
    }

    /** Ends a run answering all questions, the ones at the given positions wrongly, and gives the verdict shown. */
    private static String verdict(ExamActivity exam, List<Question> questions, int... wrong) {
        for (int i = 0; i < questions.size(); i++) {
            final int position = i;
            // A position is wrong only when it appears in the wrong array.
            boolean correct = Arrays.stream(wrong).noneMatch(w -> w == position);
            // Positions given to the activity are 1-based.
            exam.addTestResultsToList(result(questions.get(i), correct, 1), i + 1);
        }
        exam.endTest(true, true);
        idle();
        return text(exam, R.id.egzam_rate_part2);
    }
}
