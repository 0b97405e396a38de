/*
 * Exercises MainActivity's start-up work under Robolectric: the update offer and catalogue
 * download, updating by hand from the account tab, choosing a category, the session check with the
 * server, logout of rejected or expired sessions, and the rating prompt. Settings are written to
 * SharedPreferences under the file and key names the app reads, through prefs and updatesOnStart,
 * before the activity is built, because the checks run during setup. Asynchronous results are
 * awaited with waitFor or waitForAlert from AppTestCase.
 */
package pl.evrinia.Evrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.User;

public class MainTest extends AppTestCase {

    @Test
    public void startOffersTheUpdateAndFillsTheList() {
        // With no stored settings the start asks whether to update; confirming starts the download
        // that fills the list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = waitForAlert();
        assertEquals(main.getString(R.string.update_want), message(dialog).toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        RecyclerView packages = main.findViewById(R.id.recyclerview_packages);
        // Category 69: the main package and packages 3 and 4; the demo package is not listed.
        waitFor(() -> packages.getAdapter().getItemCount() == 3);
        // The same update also stores the four FAQ entries.
        assertEquals(4, QueryUtils.getFaqList().size());
        assertEquals(main.getString(R.string.update_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateByHandFromTheAccountTab() {
        signIn();
        // Turning the start-up update off leaves the button as the only trigger, so the toast
        // below can only come from it.
        updatesOnStart(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        select(main, R.id.navigation_account);
        main.findViewById(R.id.button_updates).performClick();
        waitFor(() -> main.getString(R.string.update_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The update stored three categories.
        assertEquals(3, QueryUtils.getCategoryList().size());
        // By hand the update comes without asking.
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);

        // Back on the screen, the tab shown is still the one highlighted.
        controller.pause().resume();
        assertEquals(R.id.navigation_account, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void choosingACategoryStoresItAndReloadsTheList() {
        // Loading the catalogue locally fills the list without any download; three items match
        // category 69 as in the first test.
        loadCatalogue();
        User user = signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView packages = main.findViewById(R.id.recyclerview_packages);
        assertEquals(3, packages.getAdapter().getItemCount());

        // Categories are sorted by name: A (70), B (69), C (71).
        ((Spinner) main.findViewById(R.id.spinner_category)).setSelection(0);
        // Idling runs the spinner's selection callback, which is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The choice is kept in two places, the preferences and the user row, and both are
        // checked.
        assertEquals(70L, prefs("AccountFragment.PREFERENCES").getLong("SELECTED_CATEGORY_ID", 0));
        assertEquals(Long.valueOf(70), QueryUtils.getUser().getCategoryId());
        // Category 70 has a single package, so the list shrinks from three to one.
        assertEquals(1, packages.getAdapter().getItemCount());
        // The same user id shows that the row was updated and not replaced.
        assertEquals(user.getId(), QueryUtils.getUser().getId());
    }

    @Test
    public void sessionCheckRefreshesTheSubscription() {
        User user = signIn();
        // One day is stored locally so the value 30 can only come from the server's check.
        user.setSubscriptionDays(1);
        QueryUtils.setUser(user);
        updatesOnStart(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> QueryUtils.getUser().getSubscriptionDays() == 30);
        assertTrue(server.calls.contains("GET /users/check"));
    }

    @Test
    public void rejectedOrExpiredUserIsLoggedOut() {
        updatesOnStart(false);
        // The server does not know this token.
        QueryUtils.setUser(new User(7L, "Anna", EMAIL, "tok-obcy", null, new Date(System.currentTimeMillis() + DAY), 30, 2, null));
        MainActivity rejected = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(rejected::isFinishing);
        // Logout keeps the user row but clears its token.
        assertNull(QueryUtils.getUser().getToken());
        startNext(LoginActivity.class);

        // Offline, the local expiry decides: a valid subscription stays, an expired one is logged out.
        server.stop();
        signIn();
        MainActivity valid = Robolectric.buildActivity(MainActivity.class).setup().get();
        // There is no event to wait for, so 1.5 seconds of wall clock pass before checking that
        // the activity did not finish.
        long settled = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertFalse(valid.isFinishing());
        // The same user with an expiry a day in the past must be logged out even offline.
        QueryUtils.setUser(new User(7L, "Anna", EMAIL, TOKEN, null, new Date(System.currentTimeMillis() - DAY), 30, 2, null));
        MainActivity expired = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(expired::isFinishing);
        assertNull(QueryUtils.getUser().getToken());
    }

    @Test
    public void tenthLaunchOffersRatingUntilDeclined() {
        updatesOnStart(false);
        // Starting from 8, the first launch makes 9 with no prompt and the second makes 10 and
        // shows it, which the final count of 10 confirms.
        prefs("apprater").edit().putLong("launch_count", 8).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog rate = waitForAlert();
        assertTrue(message(rate).toString().startsWith(RuntimeEnvironment.getApplication().getString(R.string.rate_info_part1)));
        click(rate, DialogInterface.BUTTON_NEGATIVE);
        // Declining sets dontshowagain, the flag that stops later prompts.
        assertTrue(prefs("apprater").getBoolean("dontshowagain", false));
        assertEquals(10, prefs("apprater").getLong("launch_count", 0));
    }

    private static void updatesOnStart(boolean on) {
        // Writes the switch that decides whether MainActivity offers an update when it starts.
        prefs("AccountFragment.PREFERENCES").edit().putBoolean("AccountFragment.SWITCH", on).commit();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
