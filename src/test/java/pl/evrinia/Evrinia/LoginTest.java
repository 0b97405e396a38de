/*
 * Drives the sign-in screens under Robolectric against the test server and store that AppTestCase
 * provides, and checks where each outcome leads. Each test builds an activity, acts through its
 * views, and asserts on the stored user, toasts, dialogs or the next started activity. Server
 * answers arrive asynchronously, so tests block on waitFor or waitForAlert before asserting.
 * signInWith is the common entry: it fills both fields and clicks sign in, leaving the waiting to
 * the caller.
 */
package pl.evrinia.Evrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.User;
import pl.evrinia.Evrinia.subscription.PreSubscriptionActivity;

public class LoginTest extends AppTestCase {

    @Test
    public void splashOpensLoginAndStoredUserGoesStraightToMain() {
        // The flag is static, so it is cleared first; otherwise this test would depend on what an
        // earlier test left in it.
        SplashActivity.sWasSplashShown = false;
        // Turned before the delay ends: only the new splash opens login.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().recreate().get();
        // Advancing the main looper's clock three seconds lets the splash's delayed step run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertFalse(startNext(LoginActivity.class).isFinishing());
        // Login has already been taken as the next start, so a null here shows that no second
        // activity was queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With a user stored, LoginActivity finishes during setup and hands over to MainActivity.
        signIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        startNext(MainActivity.class);
    }

    @Test
    public void signInWithActiveSubscriptionSavesTheUser() {
        LoginActivity login = signInWith(EMAIL, PASSWORD);
        // Finishing marks the end of the asynchronous sign-in, so the token is read only after it.
        waitFor(login::isFinishing);
        assertEquals(TOKEN, QueryUtils.getUser().getToken());
        startNext(MainActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        signInWith(EMAIL, "zle");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast carries the server's message text as sent, not a local string resource.
        assertEquals("Nieprawid\u0142owy e-mail lub has\u0142o", ShadowToast.getTextOfLatestToast());
        // A failed sign-in leaves no user stored.
        assertNull(QueryUtils.getUser());
    }

    @Test
    public void noActiveSubscriptionOffersRegistration() {
        LoginActivity login = signInWith(UNPAID_EMAIL, PASSWORD);
        // Without a subscription the answer is an alert rather than a finish, and the user is not
        // saved while it is open.
        Dialog dialog = waitForAlert();
        assertNull(QueryUtils.getUser());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(PreSubscriptionActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherAccountWithUnsyncedTestsAsksFirst() {
        // Logged out earlier: the account stays, without its token.
        QueryUtils.setUser(new User(3L, "Ewa", "ewa@example.pl", null, null, new Date(), 30, 2, null));
        // A test with sync 0 counts as not yet sent, which is what makes the switch of account ask
        // first.
        pl.evrinia.Evrinia.data.models.Test test = new pl.evrinia.Evrinia.data.models.Test();
        test.setSync(0);
        QueryUtils.saveTest(test);

        signInWith(EMAIL, PASSWORD);
        Dialog dialog = waitForAlert();
        // The question names the earlier account, and that account stays stored until the user
        // confirms.
        assertTrue(message(dialog).toString().contains("Ewa"));
        assertEquals("Ewa", QueryUtils.getUser().getName());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming replaces the stored user with the new one and its token, and drops the old
        // account's tests.
        assertEquals(TOKEN, QueryUtils.getUser().getToken());
        assertTrue(QueryUtils.getTestList().isEmpty());
    }

    @Test
    public void guestGoesOnToMainWhereLockedTabsSendToLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The guest button skips sign-in entirely, so MainActivity shows its login button instead
        // of account data.
        login.findViewById(R.id.button_guest).performClick();
        MainActivity main = startNext(MainActivity.class);
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.loginButton).getVisibility());

        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.navigation))
                .setSelectedItemId(R.id.navigation_stats);
        // Picking a locked tab finishes main and opens login in its place.
        assertTrue(main.isFinishing());
        startNext(LoginActivity.class);
    }

    @Test
    public void remindPasswordReachesTheServerAndCloses() {
        RemindPasswordActivity remind = Robolectric.buildActivity(RemindPasswordActivity.class).setup().get();
        ((EditText) remind.findViewById(R.id.edittext_login)).setText(EMAIL);
        remind.findViewById(R.id.button_sign_in).performClick();
        waitFor(remind::isFinishing);
        // server.calls records each request as method and path, so the request is checked there.
        assertTrue(server.calls.contains("POST /users/lost-pass"));
        assertEquals(remind.getString(R.string.remind_dialog_info), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills email and password and clicks sign in, returning the activity without waiting for the
     * result.
     */
    private static LoginActivity signInWith(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edittext_login)).setText(email);
        ((EditText) login.findViewById(R.id.edittext_password)).setText(password);
        login.findViewById(R.id.button_sign_in).performClick();
        return login;
    }
}
