/*
 * Checks QueryUtils' counts and lists against a catalogue loaded before each test, with a user
 * signed in. complete marks questions as downloaded, and answer saves a one-result test dated some
 * days back; tests then compare what the queries return as sorted id lists. Before each test runs,
 * catalogue loads the data and then signs in.
 */
package pl.evrinia.Evrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Question;
import pl.evrinia.Evrinia.data.models.TestResult;
import pl.evrinia.Evrinia.utils.AppUtils;

/** The queries the stats, package and exam screens rest on, over the catalogue's packages 1, 3 and 4. */
public class QueryUtilsTest extends AppTestCase {

    @Before
    public void catalogue() {
        loadCatalogue();
        signIn();
    }

    @Test
    public void packagesCountCorrectAndDownloadedQuestionsWithTheLatestResultDeciding() {
        // Answers in order: 103 correct two days ago but wrong today, 101 and 102 correct today;
        // 123 is downloaded but never answered.
        complete(101, 103, 123, 102);
        answer(2, 103, true);
        answer(0, 101, true);
        answer(0, 103, false);
        answer(0, 102, true);

        Map<Long, Pair<Integer, Integer>> counts = QueryUtils.getPackagesCount(69L);
        // Package 3 holds 101, 103 and 123: 101 is correct, 103's latest answer is wrong, so one
        // correct of three downloaded gives (1, 3).
        assertEquals(Pair.create(1, 3), counts.get(3L));
        assertEquals(Pair.create(1, 1), counts.get(4L));
        // The main package counts over its whole category.
        assertEquals(Pair.create(2, 4), counts.get(2L));
        // The demo package is left out while a user is signed in.
        assertFalse(counts.containsKey(1L));
        // The middle flag picks correct (101) or wrong (103) questions, judged by the latest
        // answer.
        assertEquals(Arrays.asList(101L), ids(QueryUtils.getQuestionList(3, true, false)));
        assertEquals(Arrays.asList(103L), ids(QueryUtils.getQuestionList(3, false, false)));
        // Two questions of package 3, 101 and 103, have an answer.
        assertEquals(2, QueryUtils.getSolvedQuestionCount(3, false));
        assertEquals(Arrays.asList(123L), ids(QueryUtils.getUnsolvedQuestionList(3, false)));

        // A guest sees the demo package, and a package's lists only where it meets the demo.
        AppUtils.logoutUser();
        assertTrue(QueryUtils.getPackagesCount(69L).containsKey(1L));
        assertEquals(Arrays.asList(101L), ids(QueryUtils.getQuestionList(3, true, true)));
        // Solved means answered: 123 is in the demo too, but has no result.
        assertEquals(Arrays.asList(101L), ids(QueryUtils.getQuestionList(QueryUtils.getPackage(3), 1, true)));
        // Of package 3's downloaded questions only 101 and 123 are in the demo, so 103 drops out.
        assertEquals(Arrays.asList(101L, 123L), ids(QueryUtils.getDownloadQuestionList(3, true, true)));
    }

    @Test
    public void dailyAverageAveragesCorrectQuestionsOverDays() {
        // 101 is correct yesterday and wrong today; its later wrong answer does not remove
        // yesterday's correct one from yesterday's count.
        complete(101, 103, 105, 102, 104, 106, 108);
        answer(1, 101, true);
        answer(1, 103, true);
        answer(1, 105, true);
        for (long id : new long[]{102, 104, 106, 108}) {
            answer(0, id, true);
        }
        answer(0, 101, false);
        // Three correct yesterday and four today: 3.5, kept as 3.
        assertEquals(3, QueryUtils.getDailyAverage(69L));
    }

    @Test
    public void examDrawsThirtyTwoInFixedGroups() {
        List<Long> all = new ArrayList<>();
        // Marks 34 questions, 101 to 134, as downloaded, more than the 32 an exam needs.
        for (long id = 101; id <= 134; id++) {
            all.add(id);
        }
        complete(all.stream().mapToLong(Long::longValue).toArray());
        List<Question> exam = QueryUtils.getExamQuestionList(69L);
        assertEquals(32, exam.size());
        // Each row is exam category, points and count; the counts 10, 6, 4, 6, 4 and 2 add up to
        // 32, in the order the exam must return them.
        int[][] groups = {{1, 3, 10}, {1, 2, 6}, {1, 1, 4}, {2, 3, 6}, {2, 2, 4}, {2, 1, 2}};
        int index = 0;
        for (int[] group : groups) {
            for (int i = 0; i < group[2]; i++, index++) {
                assertEquals(group[0], exam.get(index).getExamCategory());
                assertEquals(group[1], exam.get(index).getPoints());
            }
        }
        // Questions not downloaded are not drawn.
        assertEquals(32, QueryUtils.getExamQuestionList(69L).size());
        // Category 70 has nothing downloaded, so its exam is empty.
        assertEquals(0, QueryUtils.getExamQuestionList(70L).size());
    }

    /**
     * Marks each id as downloaded by setting complete to 1 and saving the question back.
     */
    private static void complete(long... ids) {
        for (long id : ids) {
            Question question = QueryUtils.getQuestion(id);
            question.setComplete(1);
            QueryUtils.saveQuestion(question);
        }
    }

    /** One answer in a test of the given day (0 today, 1 yesterday, ...). */
    private static void answer(int daysAgo, long questionId, boolean correct) {
        pl.evrinia.Evrinia.data.models.Test test = new pl.evrinia.Evrinia.data.models.Test();
        // The test starts and ends at the same instant, daysAgo whole days before now.
        Date date = new Date(System.currentTimeMillis() - daysAgo * DAY);
        test.setStart(date);
        test.setEnd(date);
        TestResult result = new TestResult();
        // saveTest returns the new test's id, which links the result to it.
        result.setTestId(QueryUtils.saveTest(test));
        result.setQuestionId(questionId);
        result.setCorrect(correct ? 1 : 0);
        QueryUtils.saveTestResults(Arrays.asList(result));
    }

    private static List<Long> ids(List<Question> questions) {
        List<Long> ids = new ArrayList<>();
        for (Question question : questions) {
            ids.add(question.getId());
        }
        // Sorting makes the comparison independent of the order the queries return.
        ids.sort(null);
        return ids;
    }
}
