/*
 * Checks how ApiUpdate applies a catalogue update to local data. Each test saves FAQ 1 and 90,
 * category 99 and question 900, sets the stored database version, runs the update and then
 * inspects what is left. From version 0, rows held only locally are gone, while FAQ 1 returns with
 * its new text even though it is also listed as deleted. From version 2, only removals newer than
 * 2 apply.
 */
package pl.evrinia.Evrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Category;
import pl.evrinia.Evrinia.data.models.Faq;
import pl.evrinia.Evrinia.data.models.Question;
import pl.evrinia.Evrinia.network.ApiUpdate;

/** The catalogue's FAQ 1 was deleted in version 2 and given again in 3; FAQ 90 was deleted in 3, question 900 in 2. */
public class UpdateTest extends AppTestCase {

    @Test
    public void firstUpdateStartsCleanAndDeletionsComeBeforeSaves() {
        saveLocal();
        update(0);
        assertEquals("Jak pobra\u0107 pytania?", QueryUtils.getFaq(1).getQuestion());
        assertNull(QueryUtils.getFaq(90));
        // Category 99 was saved only locally, so starting from 0 removes it even without a
        // deletion entry.
        assertNull(QueryUtils.getCategory(99));
        assertEquals(3, QueryUtils.getCategoryList().size());
    }

    @Test
    public void laterUpdateDeletesOnlyWhatWasDroppedSince() {
        saveLocal();
        update(2);
        assertNull(QueryUtils.getFaq(90));
        // Question 900 was deleted in version 2, a change a client already at version 2 has had,
        // so it is left alone.
        assertNotNull(QueryUtils.getQuestion(900));
        assertNotNull(QueryUtils.getCategory(99));
        assertEquals("Jak pobra\u0107 pytania?", QueryUtils.getFaq(1).getQuestion());
        // After a successful update the stored version equals the catalogue's version, 3.
        assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("ApiUpdate.PREFERENCES", Context.MODE_PRIVATE)
                .getInt("ApiUpdate.DB_VERSION", 0));
    }

    private static void saveLocal() {
        QueryUtils.saveFaq(Arrays.asList(new Faq(1L, "stare", "stare", 1), new Faq(90L, "usuni\u0119te", "", 1)));
        QueryUtils.saveCategories(Arrays.asList(new Category(99L, "stara")));
        Question question = new Question();
        question.setId(900L);
        QueryUtils.saveQuestion(question);
    }

    /** Checks for an update from the stored version and takes it without asking, as the account tab does. */
    private static void update(int storedVersion) {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the version is stored before the update starts.
        app.getSharedPreferences("ApiUpdate.PREFERENCES", Context.MODE_PRIVATE).edit()
                .putInt("ApiUpdate.DB_VERSION", storedVersion).commit();
        new ApiUpdate(host(), null).checkUpdate(true);
        // The update_ok toast is the completion signal the test waits on.
        waitFor(() -> app.getString(R.string.update_ok).equals(ShadowToast.getTextOfLatestToast()));
    }
}
