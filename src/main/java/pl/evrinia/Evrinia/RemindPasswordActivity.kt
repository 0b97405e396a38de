/*
 * Sends a password reminder request for the entered email and then shows the same informational
 * toast and finishes. The message is the same whether the server call succeeds or fails. The
 * layout and view binding are supplied through BaseActivity's layout and bindViews overrides, and
 * setup attaches the click listeners.
 */
package pl.evrinia.Evrinia

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import pl.evrinia.Evrinia.network.ApiConnection
import pl.evrinia.Evrinia.network.BaseCallback
import pl.evrinia.Evrinia.network.models.BaseResponse
import pl.evrinia.Evrinia.utils.ProgressDialogManager
import pl.evrinia.Evrinia.utils.ToastHelper

class RemindPasswordActivity : BaseActivity() {
    private lateinit var mLoginEditText: EditText
    private lateinit var mSignInButton: Button
    private lateinit var returnTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setup uses the lateinit views, so it must run only after bindViews has assigned them.
        setup()
    }

    override fun layout(): Int {
        return R.layout.activity_remind_password
    }

    override fun bindViews() {
        mLoginEditText = findViewById(R.id.edittext_login)
        mSignInButton = findViewById(R.id.button_sign_in)
        returnTextView = findViewById(R.id.returnTextView)
    }

    private fun setup() {
        mSignInButton.setOnClickListener { onSignInClicked() }
        returnTextView.setOnClickListener {
            close()
        }
    }

    private fun onSignInClicked() {
        // The text is sent as entered; no email format check is made here.
        val email = mLoginEditText.text.toString()

        ProgressDialogManager.get().show(this)

        ApiConnection.get().remind(email, object : BaseCallback<BaseResponse>() {
            override fun onSuccess(response: BaseResponse) {
                ProgressDialogManager.get().dismiss()
                showInfoAndClose()
            }

            // A failure gives the same toast and close as a success, so the user sees no
            // difference between outcomes.
            override fun onFailure(message: String, canceled: Boolean) {
                ProgressDialogManager.get().dismiss()
                showInfoAndClose()
            }

            override fun getDefaultErrorMessage(): String {
                return "B\u0142\u0105d"
            }
        })
    }

    private fun close() {
        finish()
    }

    protected fun showInfoAndClose() {
        // The callback may arrive after the user has left, so the toast and finish are skipped
        // once the activity is finishing or destroyed.
        if (!isFinishing && !isDestroyed) {
            ToastHelper.showCenter(this, this.getString(R.string.remind_dialog_info), true)
            close()
        }
    }
}
