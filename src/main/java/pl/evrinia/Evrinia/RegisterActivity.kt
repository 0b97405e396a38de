/*
 * Registers a new account, logs into it, and then starts a Play Billing subscription purchase for
 * the product selected by the "type" extra. When the purchase completes, the purchase token is
 * reported to the backend. Control starts at the sign-in button and runs through validate,
 * register, login and buy. The purchase result arrives later through purchaseUpdateEvent, which
 * observe subscribes to; it calls storeRemotely, which ends in openApp or close. setup reads type
 * from the intent, and setupPaymentDetails, startLogin and storeRemotely all use it;
 * setupPaymentDetails sets pickedValue and buy reads it. Errors at any network step appear as a
 * centered toast.
 */
package pl.evrinia.Evrinia

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Patterns
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

import pl.evrinia.Evrinia.network.ApiConnection
import pl.evrinia.Evrinia.network.BaseCallback
import pl.evrinia.Evrinia.network.models.BaseResponse
import pl.evrinia.Evrinia.network.models.LoginResponse
import pl.evrinia.Evrinia.subscription.PreSubscriptionActivity
import pl.evrinia.Evrinia.utils.AppUtils
import pl.evrinia.Evrinia.utils.IntentUtils
import pl.evrinia.Evrinia.utils.ProgressDialogManager
import pl.evrinia.Evrinia.utils.ToastHelper

class RegisterActivity : AppCompatActivity() {

    companion object {
        /**
         * Returns the intent without starting it, so the caller must pass it to startActivity;
         * setup reads the type back from typeKey.
         */
        fun start(context: Context, type: String): Intent {
            val intent = Intent(context, RegisterActivity::class.java)
            intent.putExtra(typeKey,type)
            return intent
        }

        const val typeKey = "type"
        const val termsUrl = "https://terms.example/regulamin/"

        /**
         * Maps a type extra to the numeric id that storeRemotely sends with the purchase token; if
         * the type has no entry here, storeRemotely returns without contacting the server.
         */
        val subscriptionsMap: Map<String, Int> = mapOf(
            Pair("a7d", 45),
            Pair("a1m", 44),
            Pair("a3m", 43),
            Pair("a6m", 73)
        )
    }


    private lateinit var mEmailEditText: EditText
    private lateinit var mPasswordEditText: EditText
    private lateinit var mSignInButton: Button
    private lateinit var titleTextView: TextView
    private lateinit var mRepeatPasswordEditText: EditText
    private lateinit var returnTextView: TextView
    private lateinit var loginTextView: TextView
    private lateinit var termsTextView: TextView
    private lateinit var termsCheckBox: CheckBox
    /**
     * Stays null when the intent has no type extra, and then setupPaymentDetails, startLogin and
     * storeRemotely each return early.
     */
    private var type: String? = null
    /**
     * Stays null if the application is not LApplication or no product details exist for type; buy
     * then returns without launching billing.
     */
    private var pickedValue: ProductDetails? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)
        // The views are lateinit and must be bound before setup and setupPaymentDetails use them;
        // setup must run before setupPaymentDetails because the latter reads type.
        bindViews()
        setup()
        setupPaymentDetails()
        observe()
    }

    private fun bindViews() {
        mEmailEditText = findViewById(R.id.edittext_login)
        mPasswordEditText = findViewById(R.id.edittext_password)
        mRepeatPasswordEditText = findViewById(R.id.edittext_repeat_password)
        mSignInButton = findViewById(R.id.button_sign_in)
        termsCheckBox = findViewById(R.id.termsCheckBox)
        termsTextView = findViewById(R.id.termsTextView)
        titleTextView = findViewById(R.id.titleTextView)
        loginTextView = findViewById(R.id.loginTextView)
        returnTextView = findViewById(R.id.returnTextView)
    }

    private fun observe() {
        // If the application is not an LApplication, no observer is registered and purchase
        // results are never handled here.
        val billingClientLifecycle = (application as? LApplication)?.billingClientLifecycle ?: return
        billingClientLifecycle.purchaseUpdateEvent.observe(this, {
            // Acknowledged purchases are dropped so only new ones are reported; a null list stays
            // null and storeRemotely ignores it.
            storeRemotely(it?.filterNot { purchase -> purchase.isAcknowledged })
        })
    }

    private fun setup() {
        type = intent.getStringExtra(typeKey)
        mSignInButton.setOnClickListener { onRegisterClicked() }
        termsTextView.setOnClickListener {
            IntentUtils.openURL(this, termsUrl)
        }
        loginTextView.setOnClickListener {
            startLogin()
        }
        returnTextView.setOnClickListener {
            finish()
        }
        val text = getString(R.string.buy_info_login)
        // Html.fromHtml lets the string resource carry markup that TextView renders.
        loginTextView.text = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
    }

    private fun setupPaymentDetails() {
        val type = this.type ?: return
        val billingClientLifecycle = (application as? LApplication)?.billingClientLifecycle ?: return
        // Uses only the details present when onCreate runs; nothing here updates the title or
        // pickedValue if they arrive later.
        val productsWithProductDetails = billingClientLifecycle.productsWithProductDetails.value ?: return
        val subscription = productsWithProductDetails[type] ?: return
        // pickedValue is assigned before the offer and price checks, so buy can still proceed even
        // if no price can be shown.
        pickedValue = subscription
        val title = subscription.name
        val offerDetails = subscription.subscriptionOfferDetails ?: return
        // The displayed price comes from the first pricing phase of the first offer only; if any
        // step is missing, the title keeps its layout text.
        val offerDetail = offerDetails.firstOrNull() ?: return
        val offerPricing = offerDetail.pricingPhases ?: return
        val price = offerPricing.pricingPhaseList?.firstOrNull() ?: return
        val firstPrice = price.formattedPrice ?: return

        // The formatted title is wrapped in u tags, which Html.fromHtml renders as underline.
        titleTextView.text =
            Html.fromHtml(
                "<u>" + getString(
                    R.string.buy_title,
                    title,
                    firstPrice
                ) + "</u>",
                Html.FROM_HTML_MODE_COMPACT
            )
    }

    private fun startLogin() {
        val type = this.type ?: return
        SubscriptionLoginActivity.start(this, type)
    }

    private fun onRegisterClicked() {
        if (!validate()) return
        // logoutUser runs only after validation passes, so a rejected form changes no stored
        // state.
        AppUtils.logoutUser()
        register()
    }

    /**
     * Checks run in a fixed order (email, blank password, mismatch, terms), and the first failure
     * shows its toast and returns false. For example, a bad email with the box unchecked reports
     * only the email error.
     */
    private fun validate(): Boolean {
        val email = mEmailEditText.text.toString()
        val password = mPasswordEditText.text.toString()
        val repeatPassword = mRepeatPasswordEditText.text.toString()
        val hasAccepted = termsCheckBox.isChecked

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            onLoginFailure(getString(R.string.register_failed_email))
            return false
        }
        when {
            // isBlank also rejects whitespace-only input; no length or strength rule is applied.
            password.isBlank() -> {
                onLoginFailure(getString(R.string.register_failed_password))
                return false
            }
            password != repeatPassword -> {
                onLoginFailure(getString(R.string.register_failed_password_not_match))
                return false
            }
            !hasAccepted -> {
                onLoginFailure(getString(R.string.register_terms_failed))
                return false
            }
        }
        return true
    }

    private fun register() {
        val email = mEmailEditText.text.toString()
        val password = mPasswordEditText.text.toString()

        // The dialog is dismissed in both register callbacks before any further step runs.
        ProgressDialogManager.get().show(this)

        ApiConnection.get().register(
            email,
            email,
            password,
            object : BaseCallback<BaseResponse>() {
                override fun onSuccess(baseResponse: BaseResponse?) {
                    ProgressDialogManager.get().dismiss()
                    // A null response and a false status take the same error path; only a true
                    // status continues to login with the same credentials.
                    if (baseResponse != null && baseResponse.status) {
                        login(email, password)
                    } else {
                        // A null or blank server message is replaced by defaultErrorMessage.
                        val message = baseResponse?.message?.takeIf {
                            !it.isBlank()
                        } ?: defaultErrorMessage
                        onLoginFailure(message)
                    }
                }

                override fun onFailure(message: String?, canceled: Boolean) {
                    ProgressDialogManager.get().dismiss()
                    onLoginFailure(message)
                }
            })
    }

    private fun login(email: String, password: String) {
        ApiConnection.get().login(
            email,
            password,
            object : BaseCallback<LoginResponse>() {
                // A successful login saves the user and launches billing; the purchase outcome is
                // handled later by the observer set in observe.
                override fun onSuccess(response: LoginResponse) {
                    ProgressDialogManager.get().dismiss()
                    if (response.status) {
                        response.saveUser()
                        buy()
                    } else {
                        if (!TextUtils.isEmpty(response.message)) {
                            onLoginFailure(response.message)
                        } else {
                            onLoginFailure(defaultErrorMessage)
                        }
                        // A login failure after a successful registration closes the screen,
                        // whereas a failed registration leaves the form open for another try.
                        close()
                    }
                }

                override fun onFailure(message: String, canceled: Boolean) {
                    ProgressDialogManager.get().dismiss()
                    onLoginFailure(message)
                    close()
                }

                override fun getDefaultErrorMessage(): String {
                    return "B\u0142\u0105d"
                }
            })
    }

    /**
     * Only the first unacknowledged purchase is reported; any others in the list are ignored.
     */
    private fun storeRemotely(purchases: List<Purchase>?) {
        val purchase = purchases?.firstOrNull() ?: return
        val type = this.type ?: return
        val subscriptionId = subscriptionsMap[type] ?: return
        val purchaseToken = purchase.purchaseToken

        ApiConnection.get()
                .acknowledge(purchaseToken, subscriptionId, object : BaseCallback<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        ProgressDialogManager.get().dismiss()
                        // A true status opens the app. Otherwise the server message, or the
                        // default when it is empty, is shown and the screen is closed.
                        if (response.status) {
                            openApp()
                        } else {
                            if (!TextUtils.isEmpty(response.message)) {
                                onLoginFailure(response.message)
                            } else {
                                onLoginFailure(defaultErrorMessage)
                            }
                            close()
                        }
                    }

                    override fun onFailure(message: String?, canceled: Boolean) {
                        ProgressDialogManager.get().dismiss()
                        // A null failure message falls back to defaultErrorMessage so the toast is
                        // never empty.
                        onLoginFailure(message ?: defaultErrorMessage)
                        close()
                    }

                    override fun getDefaultErrorMessage(): String {
                        return "B\u0142\u0105d"
                    }
                })
    }

    /**
     * Every error from validation, registration, login and acknowledgement goes through this one
     * toast.
     */
    private fun onLoginFailure(message: String?) {
        ToastHelper.showCenter(this, message, false)
    }

    /**
     * Uses the token of the first offer only, matching the offer whose price setupPaymentDetails
     * displayed.
     */
    private fun buy() {
        val billingClientLifecycle = (application as? LApplication)?.billingClientLifecycle ?: return
        val subscription = pickedValue ?: return
        val offerDetailsList = subscription.subscriptionOfferDetails
        val offerDetails = offerDetailsList?.firstOrNull()
        val token = offerDetails?.offerToken
        val productDetailsParamsList =
            listOf(
                token?.let {
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(subscription)
                        .setOfferToken(it)
                        .build()
                }
            )
        val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()
        // The result of this flow is not returned here; it is delivered through
        // purchaseUpdateEvent to the observer registered in observe.
        billingClientLifecycle.launchBillingFlow(this, billingFlowParams)
    }

    /**
     * Reached only after the server accepts the purchase. Unlike close, it also sets
     * LoginActivity's flag and starts MainActivity before finishing.
     */
    private fun openApp() {
        PreSubscriptionActivity.shouldCloseOnResume = true
        LoginActivity.shouldCloseOnResume = true
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Failure exit for the login and acknowledgement steps; it sets only PreSubscriptionActivity's
     * flag.
     */
    private fun close() {
        PreSubscriptionActivity.shouldCloseOnResume = true
        finish()
    }
}
