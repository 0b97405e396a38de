/*
 * Drives the account tab against the server the base class starts. The tests cover showing the
 * account and syncing stored tests, clearing local results after a confirmation, and logging out.
 * They also cover turning the update check off, registering the device on token refresh, and
 * deciding whether a login belongs to another user. Each test signs in first, starts the main
 * activity, selects the tab and runs the main looper until server answers arrive.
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
import android.os.Looper;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.TestResult;
import pl.evrinia.Evrinia.data.models.User;
import pl.evrinia.Evrinia.fcm.LFirebaseInstanceIdService;
import pl.evrinia.Evrinia.modules.account.AccountFragment;
import pl.evrinia.Evrinia.network.models.LoginResponse;

public class AccountTest extends AppTestCase {

    /**
     * The request line the server records for an update check; the notification test counts it.
     */
    private static final String CHECK_UPDATE = "GET /db/check-update/last/0/new";

    @Test
    public void accountTabShowsTheAccountAndSyncsTests() {
        User user = signIn();
        QueryUtils.saveTest(test(1)); // synced earlier, unknown to the server: the server's list replaces it
        // Sync state 0 makes this the test to upload, with one result whose question id 101 must
        // come back from the server.
        long sent = QueryUtils.saveTest(test(0));
        QueryUtils.saveTestResultList(Collections.singletonList(new TestResult(null, sent, 101L, "T", 1, 5)));
        MainActivity main = openAccount();
        assertEquals(EMAIL, text(main, R.id.email));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(user.getSubscriptionExpire()), text(main, R.id.textview_subscription));
        // Three dashes mean no synchronization has happened yet.
        assertEquals("---", text(main, R.id.textview_synchronize));

        main.findViewById(R.id.button_synchronize).performClick();
        // The label changes only once the server answers, so the loop idles until then.
        waitFor(() -> !"---".equals(text(main, R.id.textview_synchronize)));
        assertTrue(text(main, R.id.textview_synchronize).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(main.getString(R.string.sync_success), ShadowToast.getTextOfLatestToast());
        List<pl.evrinia.Evrinia.data.models.Test> tests = QueryUtils.getTestList();
        assertEquals(1, tests.size());
        // The returned test is marked synced, and its total of 10 matches the 7 correct plus 3 bad
        // points that test() sets.
        assertEquals(1, tests.get(0).getSync());
        assertEquals(Integer.valueOf(10), tests.get(0).getPointsTotal());
        assertEquals(101L, (long) QueryUtils.getTestResult(tests.get(0).getId()).get(0).getQuestionId());

        // Leaving the tab before the answer comes drops the answer without a word. The server
        // records each call under this lock, so it cannot answer until the tab is gone.
        synchronized (server.calls) {
            main.findViewById(R.id.button_synchronize).performClick();
            select(main, R.id.navigation_help);
            // A second of looper time lets the tab switch and any pending work run while the
            // server is still held.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After the lock is released the answer arrives, and the latest toast is still the earlier
        // success text, so no other toast appeared.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.sync_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingAsksFirstAndLogOutGoesToLogin() {
        signIn();
        long id = QueryUtils.saveTest(test(0));
        QueryUtils.saveTestResultList(Collections.singletonList(new TestResult(null, id, 101L, "T", 1, 5)));
        MainActivity main = openAccount();
        main.findViewById(R.id.button_clear).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only confirming the dialog deletes, and both the test and its result go.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(QueryUtils.getTestList().isEmpty());
        assertTrue(QueryUtils.getTestResult(id).isEmpty());

        main.findViewById(R.id.button_logout).performClick();
        // Logging out clears the stored token, finishes the main screen and starts the login
        // screen.
        assertNull(QueryUtils.getUser().getToken());
        assertTrue(main.isFinishing());
        startNext(LoginActivity.class);
    }

    @Test
    public void notificationsSwitchDecidesTheUpdateCheckOnStart() {
        signIn();
        MainActivity main = openAccount();
        // Waiting for the first update check lets its count settle before the switch is turned
        // off.
        waitFor(() -> server.calls.contains(CHECK_UPDATE));
        main.findViewById(R.id.switchcompat_notifications).performClick();
        assertFalse(main.getSharedPreferences(AccountFragment.PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(AccountFragment.SWITCH, true));

        // A second start checks the user again, so there are two user checks, but with the switch
        // off it adds no update check and the count stays at 1.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> count("GET /users/check") == 2);
        assertEquals(1, count(CHECK_UPDATE));
    }

    @Test
    public void tokenRefreshRegistersTheDeviceForTheUser() {
        signIn();
        // The refresh hook is called directly on a created service.
        Robolectric.buildService(LFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        waitFor(() -> server.calls.contains("POST /users/register-device"));
    }

    @Test
    public void anotherUserMeansAnotherStoredId() {
        // Id 7 is not another user when no user is stored, nor when the stored user also has id 7.
        // Id 8 differs from the stored 7.
        LoginResponse response = new Gson().fromJson("{\"id\":7}", LoginResponse.class);
        assertFalse(response.isAnotherUser());
        signIn();
        assertFalse(response.isAnotherUser());
        assertTrue(new Gson().fromJson("{\"id\":8}", LoginResponse.class).isAnotherUser());
    }

    private MainActivity openAccount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(main, R.id.navigation_account);
        return main;
    }

    private static pl.evrinia.Evrinia.data.models.Test test(int sync) {
        pl.evrinia.Evrinia.data.models.Test test = new pl.evrinia.Evrinia.data.models.Test();
        test.setCategoryId(69L);
        test.setPointsCorrect(7);
        test.setPointsBad(3);
        test.setSync(sync);
        return test;
    }

    private int count(String call) {
        synchronized (server.calls) {
            // The server records under the same lock, so a count never runs in the middle of a
            // write.
            return Collections.frequency(server.calls, call);
        }
    }
}
