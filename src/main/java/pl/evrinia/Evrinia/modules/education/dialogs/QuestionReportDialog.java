/*
 * Activity shown as a dialog that sends a user's text report about one question to the server.
 * startActivity puts the question id into the intent, and onCreate reads it back, getting -1 when
 * it is absent. The layout is set and wired only in onAttachedToWindow. mCall holds the request
 * while it is in flight, and onBackPressed and the callback branches use it to decide whether back
 * cancels the request or closes the screen.
 */
package pl.evrinia.Evrinia.modules.education.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.network.ApiConnection;
import pl.evrinia.Evrinia.network.BaseCallback;
import pl.evrinia.Evrinia.network.models.BaseResponse;
import pl.evrinia.Evrinia.utils.ToastHelper;

import retrofit2.Call;

public class QuestionReportDialog extends AppCompatActivity {

    private static final String TAG = "QuestionReportDialog";
    /**
     * The extra key is prefixed with the class tag so it cannot clash with other extras in the
     * intent.
     */
    private static final String QUESTION_ID = TAG + ".QUESTION_ID";

    protected Long mQuestionId;
    protected Call<BaseResponse> mCall;
    private EditText mMessageEditText;
    private Button mAbortButton;
    private Button mSendButton;

    public static void startActivity(Context context, Long questionId) {
        Intent intent = new Intent(context, QuestionReportDialog.class);
        intent.putExtra(QUESTION_ID, questionId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQuestionId = getIntent().getLongExtra(QUESTION_ID, -1L);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Views exist only from this point, so bindViews and setupViews must run after
        // setContentView, and sendReport cannot run before the window is attached.
        setContentView(R.layout.dialog_question_report);
        bindViews();
        setupViews();
    }

    private void bindViews() {
        mMessageEditText = findViewById(R.id.edittext_message);
        mAbortButton = findViewById(R.id.button_abort);
        mSendButton = findViewById(R.id.button_send);
    }

    private void setupViews() {

        mAbortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });
    }

    protected void sendReport() {
        // Hiding the button stops a second report from being sent while this one is pending; it is
        // shown again only on the failure paths that keep the dialog open.
        mSendButton.setVisibility(View.GONE);
        mCall = ApiConnection.get().getSendReportCall(mQuestionId, mMessageEditText.getText().toString());
        mCall.enqueue(new BaseCallback<BaseResponse>() {
            @Override
            protected void onSuccess(BaseResponse response) {
                // A reply with status true closes the dialog. Status false keeps it open and
                // toasts the server's message, or the generic failure text when that message is
                // empty.
                if (response.getStatus()) {
                    dismiss(R.string.dialog_report_success);
                } else {
                    boolean hasMessage = !TextUtils.isEmpty(response.getMessage());
                    ToastHelper.showCenter(
                            QuestionReportDialog.this,
                            hasMessage ? response.getMessage() : getString(R.string.dialog_report_failure)
                    );
                    // Let the user retry after the server rejected the report. The call is over,
                    // so back closes the dialog itself.
                    mCall = null;
                    mSendButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onFailure(String message, boolean isCanceled) {
                // A cancel comes from onBackPressed, so this is the path that closes the dialog
                // after back; other failures keep it open for a retry.
                if (isCanceled) {
                    dismiss(R.string.dialog_report_canceled);
                } else {
                    ToastHelper.showCenter(QuestionReportDialog.this, R.string.dialog_report_failure);
                    mCall = null;
                    mSendButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onBackPressed() {
        // While a request is in flight, back cancels it instead of finishing directly. The activity
        // then closes through the cancelled branch of onFailure.
        if (mCall != null) {
            mCall.cancel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both dismiss overloads show the toast first and then finish, so the text stays visible after
     * the activity closes.
     */
    public void dismiss(int resId) {
        ToastHelper.showCenter(this, resId);
        finish();
    }

    public void dismiss(String message) {
        ToastHelper.showCenter(this, message);
        finish();
    }
}
