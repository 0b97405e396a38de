/*
 * Drives the main screen under Robolectric through two of its tabs, using setup helpers inherited
 * from AppTestCase. The stats test seeds category 69 data, saved answers and two finished exams,
 * then reads the stats tab's counters, finish date and package row. The help test clicks FAQ rows
 * and checks that only the last clicked answer stays open.
 */
package pl.evrinia.Evrinia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.evrinia.Evrinia.data.QueryUtils;

public class StatsHelpTest extends AppTestCase {

    @Test
    public void statsTabShowsScoresAndTheFinishDate() {
        loadCatalogue();
        signIn();
        download(69L, 3, false);
        EducationTest.saveAnswers(3, true, true, false);
        // Two finished exams of 70 and 60 points give the solved count 2 and the average (70 + 60)
        // / 2 = 65 checked below.
        saveExam(70);
        saveExam(60);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(main, R.id.navigation_stats);
        assertEquals("2", text(main, R.id.all_solved));
        assertEquals("65", text(main, R.id.average_points));
        assertEquals("2", text(main, R.id.textview_daily_average));
        // 15 questions left at 2 a day: 8 days.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 8 * DAY)),
                text(main, R.id.textview_finish_eta));
        // Exactly one package row is expected, named after the downloaded category.
        ViewGroup packages = main.findViewById(R.id.packages_layout);
        assertEquals(1, packages.getChildCount());
        assertEquals("Znaki drogowe", ((TextView) packages.getChildAt(0).findViewById(R.id.categoty_name)).getText().toString());
        assertEquals("2/17", ((TextView) packages.getChildAt(0).findViewById(R.id.points)).getText().toString());
    }

    @Test
    public void helpTabKeepsOneAnswerOpen() {
        loadCatalogue();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(main, R.id.navigation_help);
        RecyclerView faq = main.findViewById(R.id.recyclerview_faq);
        assertEquals(4, faq.getAdapter().getItemCount());

        // Opening row 1 after row 0 must close row 0, so at most one answer is expanded at a time.
        answerOf(faq, 0).performClick();
        answerOf(faq, 1).performClick();
        assertEquals(View.GONE, answerOf(faq, 0).findViewById(R.id.textview_answer).getVisibility());
        assertEquals(View.VISIBLE, answerOf(faq, 1).findViewById(R.id.textview_answer).getVisibility());
        answerOf(faq, 1).performClick();
        assertEquals(View.GONE, answerOf(faq, 1).findViewById(R.id.textview_answer).getVisibility());
    }

    /**
     * Idles the main looper for 100 ms first, so that the click and layout work queued on it has
     * run; otherwise the view holder for the position may not exist yet and
     * findViewHolderForAdapterPosition would give null.
     */
    private static View answerOf(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void saveExam(int points) {
        // The model is named in full because org.junit.Test is imported for the annotations.
        pl.evrinia.Evrinia.data.models.Test exam = new pl.evrinia.Evrinia.data.models.Test();
        exam.setCategoryId(69L);
        exam.setFinished(1);
        exam.setPointsCorrect(points);
        QueryUtils.saveTest(exam);
    }
}
