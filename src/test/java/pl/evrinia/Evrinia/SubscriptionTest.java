/*
 * Tests the subscription purchase path under Robolectric: the plan screen, then registration or
 * sign-in, then a purchase pushed straight into the application's BillingClientLifecycle instead
 * of coming from Google Play. Requests are checked through the recorded server.calls list. The
 * acknowledge request is expected to be refused, and the app must then show a toast and close the
 * purchase screen. The third test covers the register form's own checks, which must fail one at a
 * time and send nothing.
 */
package pl.evrinia.Evrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.subscription.PreSubscriptionActivity;

public class SubscriptionTest extends AppTestCase {

    /**
     * Matched exactly against the recorded call strings, so the method, the leading slash and the
     * trailing slash must all agree.
     */
    private static final String ACKNOWLEDGE = "POST /subscription/acknowledge_purchase/";
    private static final String REFUSED = "Nie mo\u017cna zweryfikowa\u0107 zakupu";

    @Test
    public void newUserRegistersAndThePurchaseGoesToTheServer() throws Exception {
        ActivityController<PreSubscriptionActivity> pre = Robolectric.buildActivity(PreSubscriptionActivity.class).setup();
        Button month = pre.get().findViewById(R.id.buya1m);
        assertEquals(pre.get().getString(R.string.buy_1m), month.getText().toString());
        List<ProductDetails> products = new ArrayList<>();
        for (String id : new String[]{"a7d", "a1m", "a3m", "a6m"}) {
            products.add(product(id));
        }
        // Each fake product is named "Plan <id>" and priced 9,99 zł, so the month button must read
        // "Plan a1m (9,99 zł)".
        billing().onProductDetailsResponse(ok(), products);
        // Runs any work queued on the main looper before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Plan a1m (9,99 z\u0142)", month.getText().toString());

        month.performClick();
        RegisterActivity register = startNext(RegisterActivity.class);
        assertEquals("Plan a1m (9,99 z\u0142)", ((TextView) register.findViewById(R.id.titleTextView)).getText().toString());
        fill(register, "nowa@example.pl", PASSWORD, PASSWORD, true);
        // Polls until a user is stored; a token must already be set, and no acknowledge may be
        // sent, since nothing has been bought yet.
        waitFor(() -> QueryUtils.getUser() != null);
        assertTrue(server.calls.contains("POST /users/register"));
        assertEquals("nowa@example.pl", QueryUtils.getUser().getEmail());
        assertNotNull(QueryUtils.getUser().getToken());
        assertFalse(server.calls.contains(ACKNOWLEDGE));

        // Delivered only once the account exists; the refused acknowledge must still close the
        // register screen and show the REFUSED toast.
        purchase();
        waitFor(register::isFinishing);
        assertTrue(server.calls.contains(ACKNOWLEDGE));
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the plan screen must make it finish once the purchase has been
        // handled.
        pre.pause().resume();
        assertTrue(pre.get().isFinishing());

        // The purchase was handled: a purchase screen opened later does not send it again.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class,
                RegisterActivity.Companion.start(RuntimeEnvironment.getApplication(), "a1m")).setup().get();
        // Runs the new screen's queued work; the screen must not finish or send a second
        // acknowledge, so the count stays at 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isFinishing());
        assertEquals(1, Collections.frequency(server.calls, ACKNOWLEDGE));
    }

    @Test
    public void existingAccountSignsInAndThePurchaseGoesToTheServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionLoginActivity.class).putExtra("type", "a3m");
        SubscriptionLoginActivity login = Robolectric.buildActivity(SubscriptionLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.edittext_login)).setText(UNPAID_EMAIL);
        ((EditText) login.findViewById(R.id.edittext_password)).setText(PASSWORD);
        login.findViewById(R.id.button_sign_in).performClick();
        waitFor(() -> QueryUtils.getUser() != null);
        assertEquals(UNPAID_EMAIL, QueryUtils.getUser().getEmail());
        // Signing in alone does not close the screen; only the purchase handled below does.
        assertFalse(login.isFinishing());

        purchase();
        waitFor(login::isFinishing);
        assertTrue(server.calls.contains(ACKNOWLEDGE));
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerFormChecksInOrderAndSendsNothing() {
        signIn();
        Intent intent = RegisterActivity.Companion.start(RuntimeEnvironment.getApplication(), "a1m");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        fill(register, "nowa@", " ", "x", false);
        assertEquals(register.getString(R.string.register_failed_email), ShadowToast.getTextOfLatestToast());
        fill(register, "nowa@example.pl", " ", "x", false);
        assertEquals(register.getString(R.string.register_failed_password), ShadowToast.getTextOfLatestToast());
        fill(register, "nowa@example.pl", PASSWORD, "x", false);
        assertEquals(register.getString(R.string.register_failed_password_not_match), ShadowToast.getTextOfLatestToast());
        fill(register, "nowa@example.pl", PASSWORD, PASSWORD, false);
        assertEquals(register.getString(R.string.register_terms_failed), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.calls.isEmpty());
        // The account from signIn still holds the base TOKEN, so the failed form did not replace
        // the stored user.
        assertEquals(TOKEN, QueryUtils.getUser().getToken());
    }

    /**
     * Sets all four fields before the single click on the submit button.
     */
    private static void fill(Activity register, String email, String password, String repeat, boolean terms) {
        ((EditText) register.findViewById(R.id.edittext_login)).setText(email);
        ((EditText) register.findViewById(R.id.edittext_password)).setText(password);
        ((EditText) register.findViewById(R.id.edittext_repeat_password)).setText(repeat);
        ((CheckBox) register.findViewById(R.id.termsCheckBox)).setChecked(terms);
        register.findViewById(R.id.button_sign_in).performClick();
    }

    /** Makes billing report a bought, not yet acknowledged subscription. */
    private static void purchase() throws Exception {
        // Uses the public Purchase(json, signature) constructor; the JSON holds only the token and
        // the unacknowledged flag.
        billing().onPurchasesUpdated(ok(), Collections.singletonList(
                new Purchase("{\"purchaseToken\":\"zakup-1\",\"acknowledged\":false}", "podpis")));
    }

    /**
     * The String constructor of ProductDetails is not public, so it is opened by reflection. The
     * JSON gives one subscription offer with one pricing phase, and that phase's formatted price
     * is the one the button shows.
     */
    private static ProductDetails product(String id) throws Exception {
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"name\":\"Plan " + id
                + "\",\"subscriptionOfferDetails\":[{\"offerIdToken\":\"oferta\",\"pricingPhases\":[{\"formattedPrice\":\"9,99 z\u0142\"}]}]}");
    }

    private static BillingClientLifecycle billing() {
        // The application's own billing lifecycle, so callbacks fed through it reach the app's
        // real billing flow.
        return ((LApplication) RuntimeEnvironment.getApplication()).billingClientLifecycle;
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }
}
