/*
 * Exercises the education flow against the server. It loads the catalogue, downloads a package's
 * questions and media through the download dialog, and shows progress per package on the main list
 * and the package screen. It also cancels downloads, deletes a package and checks the one-time
 * demo offer for guests. Most tests load the catalogue first, because the screens and downloads
 * read categories and packages from the local database, and then sign in; the guest tests skip
 * signing in. saveAnswers writes a finished test straight to the database, so counts can be
 * checked without playing a session.
 */
package pl.evrinia.Evrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Question;
import pl.evrinia.Evrinia.data.models.TestResult;
import pl.evrinia.Evrinia.modules.education.PackageActivity;
import pl.evrinia.Evrinia.modules.education.dialogs.QuestionsDeleteDialog;
import pl.evrinia.Evrinia.modules.education.dialogs.QuestionsDownloadDialog;
import pl.evrinia.Evrinia.modules.exam.ExamActivity;

public class EducationTest extends AppTestCase {

    @Test
    public void educationTabListsPackagesWithProgressAndOpensOne() {
        loadCatalogue();
        signIn();
        download(69L, 3, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerview_packages);
        // A short idle lets the list lay out its rows before the holder at position 1 is fetched,
        // checked and tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Znaki drogowe", text(row, R.id.textview_title));
        // 0/17 means nothing is solved yet of the 17 downloaded questions.
        assertEquals("0/17", text(row, R.id.textview_progress));
        row.performClick();
        PackageActivity opened = startNext(PackageActivity.class);
        assertEquals("Znaki drogowe", text(opened.getWindow().getDecorView(), R.id.textview_title));
    }

    @Test
    public void packageScreenCountsSolvedCorrectAndIncorrect() {
        loadCatalogue();
        signIn();
        download(69L, 3, false);
        // Two right answers and one wrong give 3 of 17 solved and 14 unsolved, with 2 correct and
        // 1 incorrect, as asserted below.
        saveAnswers(3, true, true, false);

        PackageActivity.start(host(), 3);
        View screen = startNext(PackageActivity.class).getWindow().getDecorView();
        assertEquals("17", text(screen, R.id.textview_downloaded));
        assertEquals("3/17", text(screen, R.id.textview_count_solved));
        assertEquals("14/17", text(screen, R.id.textview_count_unsolved));
        assertEquals("2/17", text(screen, R.id.textview_count_correct));
        assertEquals("1/17", text(screen, R.id.textview_count_incorrect));
    }

    @Test
    public void guestDownloadsTheDemoPackage() {
        loadCatalogue();
        PackageActivity.start(host(), 3);
        PackageActivity screen = startNext(PackageActivity.class);
        // Nobody is signed in, so this tap downloads as a guest, and the recorded call for package
        // 1 shows the demo package is fetched.
        screen.findViewById(R.id.button_download).performClick();
        QuestionsDownloadDialog dialog = startNext(QuestionsDownloadDialog.class);
        waitFor(dialog::isFinishing);

        assertEquals(screen.getString(R.string.dialog_download_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls.contains("POST /db/questions/package/1"));
        // Each of these six questions must be complete and have its media file on disk, and the
        // main-download count for category 69 must then be six.
        for (long id : new long[]{101, 102, 105, 123, 124, 127}) {
            Question question = QueryUtils.getQuestion(id);
            assertEquals(1, question.getComplete());
            assertTrue(question.getFile(screen).exists());
        }
        assertEquals(6, QueryUtils.getMainDownloadQuestionCount(69L, true, true));
    }

    @Test
    public void cancelledDownloadSaysSo() {
        loadCatalogue();
        signIn();
        QuestionsDownloadDialog.startActivity(host(), 69L, 3L, false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity is built only up to resume, so the window attach can be triggered by hand
        // at the chosen moment.
        QuestionsDownloadDialog dialog = Robolectric.buildActivity(QuestionsDownloadDialog.class, intent)
                .create().start().resume().get();
        // The window shows the dialog, whose request goes out, and Back comes before the answer.
        dialog.onAttachedToWindow();
        dialog.onBackPressed();
        waitFor(dialog::isFinishing);
        assertEquals(dialog.getString(R.string.dialog_download_canceled), ShadowToast.getTextOfLatestToast());

        // Back while the first file is being written keeps that file and fetches no more.
        List<Runnable> writes = new ArrayList<>();
        // Background tasks are captured instead of run, so the test decides when a file write
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(writes::add);
        QuestionsDownloadDialog.startActivity(host(), 69L, 3L, false);
        QuestionsDownloadDialog writing = startNext(QuestionsDownloadDialog.class);
        // Waits for the first write to be queued, then runs only that one before Back is pressed.
        waitFor(() -> !writes.isEmpty());
        writes.get(0).run();
        writing.onBackPressed();
        waitFor(writing::isFinishing);
        assertEquals(dialog.getString(R.string.dialog_download_canceled), ShadowToast.getTextOfLatestToast());
        // Only one write was ever queued and one question counts as downloaded, so nothing more
        // was fetched after Back.
        assertEquals(1, writes.size());
        assertEquals(1, QueryUtils.getDownloadQuestionCount(3, true, false));
    }

    @Test
    public void deleteRemovesTheFilesAndQuestions() {
        loadCatalogue();
        signIn();
        download(69L, 3, false);
        Question question = QueryUtils.getQuestion(101);
        assertTrue(question.getFile(RuntimeEnvironment.getApplication()).exists());

        PackageActivity.start(host(), 3);
        startNext(PackageActivity.class).findViewById(R.id.button_delete).performClick();
        QuestionsDeleteDialog dialog = startNext(QuestionsDeleteDialog.class);
        waitFor(dialog::isFinishing);

        assertEquals(dialog.getString(R.string.dialog_delete_success), ShadowToast.getTextOfLatestToast());
        // Package 3 loses its questions and media while package 4 keeps its 17, so deletion is
        // limited to one package.
        assertTrue(QueryUtils.getQuestionList(3).isEmpty());
        assertFalse(question.getFile(dialog).exists());
        assertEquals(17, QueryUtils.getQuestionList(4).size());
    }

    @Test
    public void guestsFirstTapOffersTheDemo() throws Exception {
        // The offer is remembered in a static field that outlives a single test, so reflection
        // resets it and this test sees the first tap.
        Field shown = PackageActivity.class.getDeclaredField("wasDemoDialogVisible");
        shown.setAccessible(true);
        shown.set(null, false);
        loadCatalogue();
        // Downloads package 1 with no category while not signed in.
        download(null, 1, false);
        PackageActivity.start(host(), 3);
        PackageActivity screen = startNext(PackageActivity.class);

        screen.findViewById(R.id.button_education_all).performClick();
        Dialog demo = waitForAlert();
        assertEquals(screen.getString(R.string.demo_package_info), message(demo).toString());
        // Even the neutral button goes on to start the session.
        click(demo, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(ExamActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Later taps open the session at once.
        screen.findViewById(R.id.button_exam_all).performClick();
        assertEquals(ExamActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** One finished test of the package whose first questions were answered as given. */
    static void saveAnswers(long packageId, boolean... correct) {
        pl.evrinia.Evrinia.data.models.Test test = new pl.evrinia.Evrinia.data.models.Test();
        test.setPackageId(packageId);
        test.setStart(new Date());
        test.setEnd(new Date());
        long testId = QueryUtils.saveTest(test);
        TestResult[] results = new TestResult[correct.length];
        // Flags map to the package's questions in list order; more flags than questions makes get
        // throw.
        for (int i = 0; i < correct.length; i++) {
            results[i] = new TestResult();
            results[i].setTestId(testId);
            results[i].setQuestionId(QueryUtils.getQuestionList(packageId).get(i).getId());
            results[i].setCorrect(correct[i] ? 1 : 0);
        }
        // Every result is saved in one call, under the single test created above.
        QueryUtils.saveTestResults(Arrays.asList(results));
    }
}
