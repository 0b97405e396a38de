package pl.evrinia.Evrinia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.User;
import pl.evrinia.Evrinia.modules.education.dialogs.QuestionsDownloadDialog;
import pl.evrinia.Evrinia.network.ApiUpdate;
import pl.evrinia.Evrinia.utils.ProgressDialogManager;
import stubserver.StubServer;

/**
 * Runs each test against a fresh server stand-in, whose store holds one subscribed account.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String EMAIL = "kierowca@example.pl";
    protected static final String PASSWORD = "haslo123";
    protected static final String TOKEN = "tok-kierowca";
    /** An account of the server's store without an active subscription. */
    protected static final String UNPAID_EMAIL = "nowy@example.pl";
    protected static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected StubServer server;

    @Before
    public void startServer() throws IOException {
        File data = folder.newFolder("server");
        String expire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 30 * DAY));
        Files.write(new File(data, "users.json").toPath(), ("[{\"id\":7,\"name\":\"Anna\",\"email\":\"" + EMAIL
                + "\",\"password\":\"" + PASSWORD + "\",\"token\":\"" + TOKEN
                + "\",\"subscription\":{\"expire\":\"" + expire + "\",\"days\":30,\"status\":2}},{\"id\":8,\"name\":\"Jan\",\"email\":\""
                + UNPAID_EMAIL + "\",\"password\":\"" + PASSWORD + "\",\"subscription\":{\"days\":0,\"status\":0}}]")
                .getBytes(StandardCharsets.UTF_8));
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort();
        server = StubServer.start(port, data);
    }

    @After
    public void stopServer() {
        ProgressDialogManager.get().dismiss();
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the server's answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Waits for an alert with buttons (not the progress dialog) to show, and gives it. */
    protected static Dialog waitForAlert() {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && button(dialog, DialogInterface.BUTTON_POSITIVE) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Taps an alert's button, as a person would. */
    protected static void click(Dialog dialog, int which) {
        button(dialog, which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static CharSequence message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    private static Button button(Dialog dialog, int which) {
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        return button != null && button.getVisibility() == View.VISIBLE ? button : null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a tab of the bottom navigation, as a tap on it does. */
    protected static void select(MainActivity main, int itemId) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The account of the server's store, stored as the logged-in user. */
    protected static User signIn() {
        User user = new User(7L, "Anna", EMAIL, TOKEN, null, new Date(System.currentTimeMillis() + 30 * DAY), 30, 2, null);
        QueryUtils.setUser(user);
        return user;
    }

    /** Fills the local database from the server's catalogue, as the update dialog's OK does. */
    protected static void loadCatalogue() {
        new ApiUpdate(RuntimeEnvironment.getApplication(), null).getUpdate(0);
        waitFor(() -> !QueryUtils.getCategoryList().isEmpty());
    }

    /** Downloads a package's questions and media through the download dialog, to its end. */
    protected static void download(Long categoryId, long packageId, boolean main) {
        QuestionsDownloadDialog.startActivity(host(), categoryId, packageId, main);
        Activity dialog = startNext(Activity.class);
        waitFor(dialog::isFinishing);
    }

    /** An activity to start the app's screens from, as another screen of the app would. */
    protected static Activity host() {
        return Robolectric.buildActivity(Activity.class).create().get();
    }

    /** Builds and shows the activity the app started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            assertTrue(type + " is not " + expected, expected.isAssignableFrom(type));
            return (T) Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
