/*
 * Runs the login screen. A user already stored skips straight to the main screen; otherwise the
 * typed credentials go to the API login call. A successful response must carry a subscription with
 * status 2. If it does and another user's results are still unsynced, the user must confirm before
 * the new login is saved. Completion saves the user, registers the push token and opens the main
 * activity, finishing this one. The guest button opens the main activity without logging in.
 */
package pl.evrinia.Evrinia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.network.ApiConnection;
import pl.evrinia.Evrinia.network.BaseCallback;
import pl.evrinia.Evrinia.network.models.LoginResponse;
import pl.evrinia.Evrinia.network.models.Subscription;
import pl.evrinia.Evrinia.subscription.PreSubscriptionActivity;
import pl.evrinia.Evrinia.utils.AppUtils;
import pl.evrinia.Evrinia.utils.ProgressDialogManager;
import pl.evrinia.Evrinia.utils.ToastHelper;
import pl.evrinia.Evrinia.view.FontButton;

public class LoginActivity extends BaseActivity implements TextView.OnEditorActionListener {

    /**
     * This flag is static, so it is shared across instances. When it is set, the next onResume
     * clears it and closes this screen.
     */
    static boolean shouldCloseOnResume;

    private EditText mLoginEditText;
    private EditText mPasswordEditText;
    private Button mSignInButton;
    private TextView mRegisterButton;
    private FontButton mGuestButton;
    private TextView mRemindPasswordTextView;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Clears the existing task, so this login screen becomes the only activity in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This check runs before any listener is wired, so a stored user never sees the form.
        if (AppUtils.hasUser()) {
            launchMainActivity();
            return;
        }

        // The view fields are used right after super.onCreate, so they must already be bound by
        // then.
        mRegisterButton.setPaintFlags(mRegisterButton.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        mPasswordEditText.setOnEditorActionListener(this);

        mSignInButton.setOnClickListener(view -> onSignInClicked());
        mRegisterButton.setOnClickListener(view -> onRegisterClicked());
        // Guests reach the main screen with no user saved and no token registered.
        mGuestButton.setOnClickListener(view -> launchMainActivity());
        mRemindPasswordTextView.setOnClickListener(view -> launchRemindPassword());
    }

    @Override
    public void bindViews() {
        mLoginEditText = findViewById(
                R.id.edittext_login);
        mPasswordEditText = findViewById(
                R.id.edittext_password);
        mSignInButton = findViewById(
                R.id.button_sign_in);
        mRegisterButton = findViewById(
                R.id.button_register);
        mGuestButton = findViewById(
                R.id.button_guest);
        mRemindPasswordTextView = findViewById(
                R.id.remindPasswordTextView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (shouldCloseOnResume) {
            shouldCloseOnResume = false;
            finish();
            return;
        }
    }

    @Override
    public int layout() {
        return R.layout.activity_login;
    }

    protected void onSignInClicked() {
        String login = mLoginEditText.getText().toString();
        String pass = mPasswordEditText.getText().toString();

        // The success and failure callbacks both dismiss the progress dialog, so every outcome
        // closes it.
        ProgressDialogManager.get().show(this);
        ApiConnection.get().login(login, pass, new BaseCallback<LoginResponse>() {
            @Override
            protected void onSuccess(LoginResponse response) {
                ProgressDialogManager.get().dismiss();
                // A false status means the server rejected the login. Its message is shown, or the
                // fixed fallback text when the message is empty.
                if (response.getStatus()) {
                    if (!isSubscription(response)) {
                        showMissingSubscriptionDialog();
                        return;
                    }

                    // The confirm dialog appears only when both conditions hold. For example,
                    // another user with an empty unsynced list logs in directly.
                    if (response.isAnotherUser() && !QueryUtils.getNotSyncTestList().isEmpty()) {
                        showConfirmDialog(response);
                    } else {
                        onLoginCompleted(response);
                    }
                } else {
                    if (!TextUtils.isEmpty(response.getMessage())) {
                        onLoginFailure(response.getMessage());
                    } else {
                        onLoginFailure(getDefaultErrorMessage());
                    }
                }
            }

            @Override
            protected void onFailure(String message, boolean canceled) {
                ProgressDialogManager.get().dismiss();
                onLoginFailure(message);
            }

            @Override
            protected String getDefaultErrorMessage() {
                return "B\u0142\u0105d";
            }
        });
    }

    private boolean isSubscription(LoginResponse response) {
        Subscription subscription = response.getSubscription();
        if (subscription == null) return false;
        // A null subscription and any status other than 2 both count as missing, and either one
        // blocks the login.
        return subscription.getStatus() == 2;
    }

    protected void onLoginCompleted(LoginResponse response) {
        // The user is saved first, then the token is registered and the main screen is launched.
        response.saveUser();
        ApiConnection.get().registerGCM(FirebaseInstanceId.getInstance().getToken());
        launchMainActivity();
    }

    protected void onLoginFailure(String errorMessage) {
        ToastHelper.showCenter(this, errorMessage, false);
    }

    private void showMissingSubscriptionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.login_failed_missing_subscription_title)
                .setMessage(R.string.login_failed_missing_subscription)
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.login_button_register, (dialogInterface, i) -> {
                    onRegisterClicked();
                }).show();
    }

    protected void onRegisterClicked() {
        startActivity(PreSubscriptionActivity.Companion.start(this));
    }

    protected void launchMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here keeps back navigation from returning to the login form.
        finish();
    }

    private void launchRemindPassword() {
        startActivity(new Intent(this, RemindPasswordActivity.class));
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The IME done action on the password field takes the same path as tapping sign in.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            mSignInButton.performClick();
        }
        // Returning false leaves the event unconsumed, so the default handling still runs.
        return false;
    }

    protected void showConfirmDialog(LoginResponse response) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.login_alert_title)
                .setMessage(String.format(
                        getString(R.string.login_alert_message_format), QueryUtils.getUser().getName()))
                .setNegativeButton(R.string.login_alert_cancel, null)
                .setPositiveButton(R.string.login_alert_confirm, (dialog, which) -> onLoginCompleted(response))
                .show();
    }
}
