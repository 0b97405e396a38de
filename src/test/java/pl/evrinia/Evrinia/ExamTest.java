/*
 * Plays whole sessions through the views. The sessions are learning with feedback and a finish
 * offer past the last page, filtering a package by saved answers, and timed practice. They also
 * include the full 32-question exam with media held behind an overlay, the results screen with a
 * retry of wrong answers, and reporting a question. Sessions start from the package screen's
 * buttons or from the exam entry. The helpers find the view of the question shown, pick an answer
 * by the correctness stored in its tag, press the question button to move on, and advance the main
 * looper's clock to drive the timers.
 */
package pl.evrinia.Evrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Answer;
import pl.evrinia.Evrinia.data.models.User;
import pl.evrinia.Evrinia.modules.education.PackageActivity;
import pl.evrinia.Evrinia.modules.education.dialogs.QuestionReportDialog;
import pl.evrinia.Evrinia.modules.exam.ExamActivity;
import pl.evrinia.Evrinia.modules.exam.modes.QuestionAdapter;
import pl.evrinia.Evrinia.modules.exam.modes.ShowQuestionsFragment;
import pl.evrinia.Evrinia.modules.stats.ExamStatsFragment;

public class ExamTest extends AppTestCase {

    @Test
    public void learningShowsRightOrWrongWithTheExplanationAndOffersToFinishPastTheLastPage() {
        prepare(69L, 3);
        ExamActivity exam = open(3, R.id.button_education_all);
        ViewPager pager = exam.findViewById(R.id.question_pager);
        // Learning mode pages all 17 questions of package 3.
        assertEquals(17, pager.getAdapter().getCount());
        View page = page(exam);
        // The explanation stays hidden until an answer is chosen.
        assertEquals(View.GONE, page.findViewById(R.id.layout_explain).getVisibility());

        TextView wrong = answer(page, false);
        assertEquals(color(R.color.testy_red), wrong.getCurrentTextColor());
        assertEquals(color(R.color.testy_green), answerView(page, true).getCurrentTextColor());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_explain).getVisibility());

        // Jumps to the last of the 17 pages without animation.
        pager.setCurrentItem(16, false);
        idle();
        answer(page(exam), true);
        // A tap on the question hides the bars.
        page(exam).findViewById(R.id.root_layout).performClick();
        idleFor(1);
        // After a second of looper time the hidden toolbar has a height of 0.
        assertEquals(0, exam.getToolbar().getLayoutParams().height);
        // A leftward drag on the last page goes past the end and makes the finish offer.
        drag(pager);
        Dialog alert = waitForAlert();
        assertEquals(exam.getString(R.string.last_page_message), message(alert).toString());
        // Back closes the offer, and the next swipe past the end makes it again.
        alert.onBackPressed();
        idle();
        drag(pager);
        alert = waitForAlert();
        click(alert, DialogInterface.BUTTON_POSITIVE);
        // Accepting the offer replaces the content with the statistics fragment.
        assertTrue(content(exam) instanceof ExamStatsFragment);
        // The results come with the bars back, and the session's clock stops.
        idleFor(1);
        assertTrue(exam.getToolbar().getLayoutParams().height > 0);
        // With nothing left scheduled on the main looper, the session timer no longer runs.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        pl.evrinia.Evrinia.data.models.Test saved = QueryUtils.getTestList().get(0);
        // The saved test belongs to package 3 and counts the wrong first answer and the right last
        // one.
        assertEquals(Long.valueOf(3), saved.getPackageId());
        assertEquals(1, saved.getQuestionsCorrect());
        assertEquals(1, saved.getQuestionsBad());
    }

    @Test
    public void filtersYieldTheQuestionsOfTheSavedAnswers() {
        prepare(69L, 3);
        PackageActivity.start(host(), 3);
        PackageActivity screen = startNext(PackageActivity.class);
        screen.findViewById(R.id.button_education_solved).performClick();
        // Before any answer exists, the solved filter finds nothing and says so in an alert.
        assertEquals(screen.getString(R.string.dialog_no_education_questions), message(waitForAlert()).toString());

        // 101 right and 103 wrong, then leaving mid-way saves them as an unfinished test.
        ExamActivity exam = open(screen, R.id.button_education_all);
        answer(page(exam), true);
        ((ViewPager) exam.findViewById(R.id.question_pager)).setCurrentItem(1, false);
        idle();
        answer(page(exam), false);
        exam.onBackPressed();
        assertEquals(0, QueryUtils.getTestList().get(0).getFinished());

        assertEquals(17, questions(open(screen, R.id.button_education_all)).size());
        // The solved list is sorted before the comparison, so its order is not part of the check.
        assertEquals(Arrays.asList(101L, 103L), sorted(questions(open(screen, R.id.button_education_solved))));
        List<Long> unsolved = questions(open(screen, R.id.button_education_unsolved));
        assertEquals(15, unsolved.size());
        assertTrue(!unsolved.contains(101L) && !unsolved.contains(103L));
        assertEquals(Arrays.asList(101L), questions(open(screen, R.id.button_education_correct)));
        assertEquals(Arrays.asList(103L), questions(open(screen, R.id.button_education_incorrect)));
    }

    @Test
    public void practiseTimesEachQuestionAndMovesOnWhenTheTimeRunsOut() {
        prepare(70L, 5);
        // The exam-all button starts a timed practice of package 5's three questions.
        ExamActivity exam = open(5, R.id.button_exam_all);
        // 135: a photo with two answers has 20 s.
        assertEquals("1/3", text(exam, R.id.textview_questions_count));
        idleFor(15);
        // The timer shows the time left: after 15 s of the 20 it reads 00:04.
        assertEquals("00:04", text(exam, R.id.textview_timer));
        answer(page(exam), true);
        idleFor(5);
        // Once the rest of the time runs out, the session moves on to the second question by
        // itself.
        assertEquals("2/3", text(exam, R.id.textview_questions_count));

        // 136, a video: shown, then passed.
        next(exam);
        next(exam);
        // 137: a photo with three answers has 50 s.
        assertEquals("3/3", text(exam, R.id.textview_questions_count));
        idleFor(15);
        assertEquals("00:34", text(exam, R.id.textview_timer));
        answer(page(exam), false);
        // A wrong answer and the question button end the session, because this is the last
        // question.
        next(exam);

        assertTrue(content(exam) instanceof ExamStatsFragment);
        pl.evrinia.Evrinia.data.models.Test saved = QueryUtils.getTestList().get(0);
        assertEquals(Long.valueOf(5), saved.getPackageId());
        // The practice is saved as finished for package 5, with one right and one wrong answer.
        assertEquals(1, saved.getFinished());
        assertEquals(1, saved.getQuestionsCorrect());
        assertEquals(1, saved.getQuestionsBad());
    }

    @Test
    @Config(qualifiers = "h800dp") // a phone's height: the question is shorter than its screen
    public void examNeedsThirtyTwoQuestionsTimesEachHidesMediaUntilShownAndIsPassed() {
        loadCatalogue();
        signIn();
        download(69L, 3, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_exam);
        // Package 3 alone gives 17 questions, fewer than the 32 an exam needs, so an alert shows
        // and no activity starts.
        assertEquals(main.getString(R.string.dialog_no_exam_questions), message(waitForAlert()).toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Adding package 4 gives enough questions, so the same tab now starts the exam.
        download(69L, 4, false);
        navigation.setSelectedItemId(R.id.navigation_exam);
        ExamActivity exam = startNext(ExamActivity.class);
        idleFor(15);
        assertEquals("00:04", text(exam, R.id.textview_timer));
        int videos = 0;
        for (int i = 1; i <= 32; i++) {
            assertEquals(i + "/32", text(exam, R.id.textview_questions_count));
            View page = page(exam);
            // Each part of the question must have a non-zero laid-out height, which the
            // phone-height qualifier turns into a real check.
            assertTrue(page.findViewById(R.id.textview_question).getHeight() > 0
                    && page.findViewById(R.id.layout_answers).getHeight() > 0
                    && page.findViewById(R.id.button_question).getHeight() > 0);
            // A visible overlay means the page holds media. Its question button first reads the
            // show-media label, and an answer tapped before the media is shown stays gray.
            if (page.findViewById(R.id.layout_media_overlay).getVisibility() == View.VISIBLE) {
                videos++;
                assertEquals(exam.getString(R.string.exam_show_media), text(page, R.id.button_question));
                answer(page, true);
                assertEquals(color(R.color.testy_gray_medium), answerView(page, true).getCurrentTextColor());
            }
            // The 32nd question has the longer limit: 00:34 after 15 s, as with the 50 s question
            // in practice.
            if (i == 32) {
                idleFor(15);
                assertEquals("00:34", text(exam, R.id.textview_timer));
            }
            answerAndGoOn(exam, true);
        }
        // At least one video among the 32 shows that the overlay path was taken.
        assertTrue(videos >= 1);
        assertEquals(exam.getString(R.string.stats_exam_passed), text(exam, R.id.egzam_rate_part2));
        // All 32 right give 74 points, the figure the verdict rule test starts from.
        assertEquals("32/32(74pkt)", text(exam, R.id.good_answer));

        exam.findViewById(R.id.show_test).performClick();
        idle();
        assertTrue(content(exam) instanceof ShowQuestionsFragment);
        // The review pages all 32 questions of the run.
        assertEquals(32, ((ViewPager) exam.findViewById(R.id.question_pager)).getAdapter().getCount());
        // Closing the review leaves the run saved once.
        exam.findViewById(R.id.button_finish).performClick();
        assertTrue(exam.isFinishing());
        assertEquals(1, QueryUtils.getTestList().size());
    }

    @Test
    public void resultsCountEachPartAndRetryTheWrongAnswersWhoseCircleOpensOne() {
        // Package 2 is downloaded as main, and start opens an exam for category 69 directly.
        prepare(69L, 2);
        ExamActivity.start(host(), 69L);
        ExamActivity exam = startNext(ExamActivity.class);
        long first = questionId(page(exam));
        answerAndGoOn(exam, false);
        answerAndGoOn(exam, false);
        answerAndGoOn(exam, true);
        // After two wrong answers and one right, finishing leaves 29 questions without an answer.
        exam.findViewById(R.id.button_finish).performClick();
        idle();

        // The one right answer is worth 3 points.
        assertEquals("1/32(3pkt)", text(exam, R.id.good_answer));
        assertEquals("2/32", text(exam, R.id.bad_answer));
        assertEquals("29", text(exam, R.id.not_granted));
        // All three answers fall in the main part, whose 17 unanswered make 20 questions, while
        // the special part has 12; together they make the 32.
        assertEquals("1 2 17 0 0 12", text(exam, R.id.good_maim_part) + " " + text(exam, R.id.bad_main_part) + " "
                + text(exam, R.id.not_granted_main_part) + " " + text(exam, R.id.good_spec_part) + " "
                + text(exam, R.id.bad_spec_part) + " " + text(exam, R.id.not_granted_spec_part));
        pl.evrinia.Evrinia.data.models.Test saved = QueryUtils.getTestList().get(0);
        // The shown time is the saved end minus the start, in whole seconds.
        assertEquals((saved.getEnd().getTime() - saved.getStart().getTime()) / 1000 + " sek",
                text(exam, R.id.test_solution_time));
        // The circles number the wrong answers by their positions, 1 and 2.
        assertEquals("1 2", circle(exam, 0).getText() + " " + circle(exam, 1).getText());

        exam.findViewById(R.id.correct_error).performClick();
        idle();
        // The retry shows only the two wrong questions, starting with the first one answered.
        assertEquals("1/2", text(exam, R.id.textview_questions_count));
        assertEquals(first, questionId(page(exam)));
        answerAndGoOn(exam, false);
        answerAndGoOn(exam, true);

        circle(exam, 0).performClick();
        idle();
        assertTrue(content(exam) instanceof ShowQuestionsFragment);
        assertEquals(first, questionId(page(exam)));
        // Tapping the first circle opens the review at that question, with its wrong answer in
        // red.
        assertEquals(color(R.color.testy_red), answerView(page(exam), false).getCurrentTextColor());
    }

    @Test
    public void reportReachesTheServerOnlyForAVerifiedUser() {
        prepare(70L, 5);
        ExamActivity exam = open(5, R.id.button_education_all);
        // With the signed-in user's subscription still running, the report button is shown.
        assertEquals(View.VISIBLE, exam.findViewById(R.id.button_report).getVisibility());
        exam.findViewById(R.id.button_report).performClick();
        QuestionReportDialog report = startNext(QuestionReportDialog.class);
        ((EditText) report.findViewById(R.id.edittext_message)).setText("Zla odpowiedz");
        report.findViewById(R.id.button_send).performClick();
        waitFor(report::isFinishing);
        // The report reaches the server and the dialog closes with a success toast.
        assertTrue(server.calls.contains("POST /db/send-report"));
        assertEquals(report.getString(R.string.dialog_report_success), ShadowToast.getTextOfLatestToast());

        // An empty report is refused: the dialog stays to retry, and back closes it.
        exam.findViewById(R.id.button_report).performClick();
        QuestionReportDialog refused = startNext(QuestionReportDialog.class);
        refused.findViewById(R.id.button_send).performClick();
        // After the refusal the send button is visible again and the dialog stays open.
        waitFor(() -> refused.findViewById(R.id.button_send).getVisibility() == View.VISIBLE);
        refused.onBackPressed();
        assertTrue(refused.isFinishing());

        QueryUtils.setUser(new User(7L, "Anna", EMAIL, TOKEN, null, new Date(System.currentTimeMillis() - DAY), 30, 2, null));
        exam = open(5, R.id.button_education_all);
        // The same user with a subscription that ended a day ago gets the button made invisible,
        // not gone, so it still takes its place in the layout.
        assertEquals(View.INVISIBLE, exam.findViewById(R.id.button_report).getVisibility());
    }

    private static void prepare(long categoryId, long packageId) {
        loadCatalogue();
        signIn();
        // Only package 2 is downloaded as the main package.
        download(categoryId, packageId, packageId == 2);
    }

    /** Taps a button of the package's screen and gives the session it starts. */
    private static ExamActivity open(long packageId, int buttonId) {
        PackageActivity.start(host(), packageId);
        return open(startNext(PackageActivity.class), buttonId);
    }

    private static ExamActivity open(PackageActivity screen, int buttonId) {
        screen.findViewById(buttonId).performClick();
        ExamActivity exam = startNext(ExamActivity.class);
        // Idles so the first question's page exists before callers read it.
        idle();
        return exam;
    }

    private static Fragment content(ExamActivity exam) {
        return exam.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The question now shown: the pager's page or the exam's single question. */
    private static View page(ExamActivity exam) {
        ViewPager pager = exam.findViewById(R.id.question_pager);
        if (pager != null) {
            // In learning the pager's adapter gives the fragment of the current item; the exam has
            // no pager and shows a single question fragment.
            return ((QuestionAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        }
        return content(exam).getChildFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    private static List<Long> questions(ExamActivity exam) {
        QuestionAdapter adapter = (QuestionAdapter) ((ViewPager) exam.findViewById(R.id.question_pager)).getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(adapter.getItemAt(i).getId());
        }
        return ids;
    }

    private static List<Long> sorted(List<Long> ids) {
        // Sorts in place by natural order and returns the same list.
        ids.sort(null);
        return ids;
    }

    private static long questionId(View page) {
        // Every answer view carries its Answer in its tag, so the first child tells which question
        // this is.
        return ((Answer) ((ViewGroup) page.findViewById(R.id.layout_answers)).getChildAt(0).getTag()).getQuestionId();
    }

    /** The text of the first right (or wrong) answer: a yes/no button or an ABC row's label. */
    private static TextView answerView(View page, boolean correct) {
        ViewGroup answers = page.findViewById(R.id.layout_answers);
        for (int i = 0; i < answers.getChildCount(); i++) {
            View view = answers.getChildAt(i);
            if (((Answer) view.getTag()).isCorrect() == correct) {
                return view instanceof TextView ? (TextView) view : view.findViewById(R.id.answer_text);
            }
        }
        throw new AssertionError("no such answer");
    }

    private static TextView answer(View page, boolean correct) {
        TextView view = answerView(page, correct);
        // A label inside an ABC row gets its click sent to the row that holds it.
        View row = view.getId() == R.id.answer_text ? (View) view.getParent() : view;
        row.performClick();
        idle();
        return view;
    }

    private static void next(ExamActivity exam) {
        page(exam).findViewById(R.id.button_question).performClick();
        idle();
    }

    /** Answers the exam's question, first showing a video held behind its overlay, and moves on. */
    private static void answerAndGoOn(ExamActivity exam, boolean correct) {
        View page = page(exam);
        // With the overlay visible, the first press only shows the media, and the press after
        // answering moves on.
        if (page.findViewById(R.id.layout_media_overlay).getVisibility() == View.VISIBLE) {
            next(exam);
        }
        answer(page, correct);
        next(exam);
    }

    private static TextView circle(ExamActivity exam, int index) {
        // Each circle of the flow layout holds its number in nr_bad_answer.
        return ((ViewGroup) exam.findViewById(R.id.flow_layout)).getChildAt(index).findViewById(R.id.nr_bad_answer);
    }

    /** A finger dragged from right to left across the pager. */
    private static void drag(View pager) {
        long time = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // Five points from 90% to 10% of the width become a down, three moves and an up, 20 ms
        // apart. The drag covers 80% of the width, far past the touch slop.
        float[] xs = {0.9f, 0.7f, 0.5f, 0.3f, 0.1f};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Coordinates are relative to the pager, because the events go straight to it.
            MotionEvent event = MotionEvent.obtain(time, time + i * 20, action, pager.getWidth() * xs[i], y, 0);
            pager.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    private static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock, running every task due in that time, and this drives
        // the session timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
