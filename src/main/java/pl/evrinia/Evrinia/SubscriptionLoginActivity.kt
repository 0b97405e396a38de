/*
 * Lets a user sign in and then buy the subscription picked by the type extra passed to start. On
 * creation it reads type, looks up that product's details in the application's billing client
 * lifecycle and shows the name and first formatted price in the title. A successful login saves
 * the user and launches the billing flow for that product. Purchase updates from the same billing
 * lifecycle are sent to the server for acknowledgement. After that, MainActivity opens, or a toast
 * is shown and the screen finishes.
 */
package pl.evrinia.Evrinia

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import pl.evrinia.Evrinia.network.ApiConnection
import pl.evrinia.Evrinia.network.BaseCallback
import pl.evrinia.Evrinia.network.models.BaseResponse
import pl.evrinia.Evrinia.network.models.LoginResponse
import pl.evrinia.Evrinia.utils.ProgressDialogManager
import pl.evrinia.Evrinia.utils.ToastHelper

class SubscriptionLoginActivity : BaseActivity(), TextView.OnEditorActionListener {

    private lateinit var mLoginEditText: EditText
    private lateinit var mPasswordEditText: EditText
    private lateinit var mSignInButton: Button
    private lateinit var titleTextView: TextView
    private var type: String? = null

    /**
     * Product details for type, cached by setupPaymentDetails so buy can use them after login;
     * stays null when the billing lifecycle holds nothing for that key.
     */
    private var pickedValue: ProductDetails? = null

    override fun layout() = R.layout.activity_subscription_login

    override fun bindViews() {
        mLoginEditText = findViewById(R.id.edittext_login)
        mPasswordEditText = findViewById(R.id.edittext_password)
        mSignInButton = findViewById(R.id.button_sign_in)
        titleTextView = findViewById(R.id.titleTextView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Order matters: setup fills type, which setupPaymentDetails and the purchase handler
        // registered in observe both read.
        setup()
        setupPaymentDetails()
        observe()
    }

    private fun setup() {
        type = intent.getStringExtra(typeKey)

        mPasswordEditText.setOnEditorActionListener(this)
        mSignInButton.setOnClickListener { onSignInClicked() }
    }

    private fun observe() {
        (application as? LApplication)?.billingClientLifecycle?.apply {
            // Only unacknowledged purchases are forwarded, so ones already acknowledged are not
            // sent again; storeRemotely then uses only the first of them.
            purchaseUpdateEvent.observe(
                this@SubscriptionLoginActivity
            ) { purchases ->
                storeRemotely(purchases?.filter { it.isAcknowledged.not() })
            }
        }
    }

    private fun setupPaymentDetails() {
        type ?: return
        (application as? LApplication)?.billingClientLifecycle?.apply {
            // type!! cannot throw here because the elvis guard above has already returned on null.
            val pickedValue = productsWithProductDetails.value?.get(type!!)
            this@SubscriptionLoginActivity.pickedValue = pickedValue
            if (pickedValue == null) return

            val name = pickedValue.name
            // Takes the first offer's first pricing phase; if any step in the chain is missing,
            // the title keeps its layout text.
            val price = pickedValue.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
            price ?: return
            titleTextView.text = Html.fromHtml("<u>${getString(R.string.buy_title, name, price)}</u>", Html.FROM_HTML_MODE_COMPACT)
        }
    }

    private fun onSignInClicked() {
        val username = mLoginEditText.text.toString()
        val password = mPasswordEditText.text.toString()

        ProgressDialogManager.get().show(this@SubscriptionLoginActivity)
        ApiConnection.get()
            .login(
                username,
                password,
                object : BaseCallback<LoginResponse>() {
                    override fun onSuccess(response: LoginResponse) {
                        ProgressDialogManager.get().dismiss()
                        // A false status means the server rejected the login; its message is shown
                        // if non-empty, otherwise the default one.
                        if (response.status) {
                            response.saveUser()
                            // The purchase starts only after the login response has been saved.
                            this@SubscriptionLoginActivity.buy()
                        } else {
                            if (!TextUtils.isEmpty(response.message)) {
                                onLoginFailure(response.message)
                            } else {
                                onLoginFailure(this.defaultErrorMessage)
                            }
                        }
                    }

                    override fun onFailure(
                        message: String,
                        canceled: Boolean
                    ) {
                        ProgressDialogManager.get().dismiss()
                        onLoginFailure(message)
                    }

                    override fun getDefaultErrorMessage(): String {
                        return "Błąd"
                    }
                }
            )
    }

    private fun storeRemotely(purchases: List<Purchase>?) {
        val purchase = purchases?.firstOrNull() ?: return
        val type = type ?: return
        // Purchases are ignored when type has no entry in RegisterActivity.subscriptionsMap, since
        // the acknowledge call needs that id.
        val subscriptionId = RegisterActivity.subscriptionsMap[type] ?: return

        ApiConnection.get().acknowledge(purchase.purchaseToken, subscriptionId, object : BaseCallback<BaseResponse>() {
            override fun onSuccess(response: BaseResponse) {
                ProgressDialogManager.get().dismiss()
                if (response.status) {
                    launchMainActivity()
                } else {
                    if (!TextUtils.isEmpty(response.message)) {
                        onLoginFailure(response.message)
                    } else {
                        onLoginFailure(this.defaultErrorMessage)
                    }
                    // A rejected acknowledgement ends this screen after the toast instead of
                    // leaving the form open.
                    close()
                }
            }

            override fun onFailure(
                message: String?,
                canceled: Boolean
            ) {
                ProgressDialogManager.get().dismiss()
                onLoginFailure(message ?: this.defaultErrorMessage)
                close()
            }

            override fun getDefaultErrorMessage(): String {
                return "Błąd"
            }
        })
    }

    private fun close() {
        finish()
    }

    protected fun onLoginFailure(string: String) {
        ToastHelper.showCenter(this@SubscriptionLoginActivity, string, false)
    }

    protected fun launchMainActivity() {
        startActivity(Intent(this@SubscriptionLoginActivity, MainActivity::class.java))
        finish()
    }

    /**
     * Pressing Done on the password keyboard runs the same sign-in as the button; returning false
     * leaves the action unconsumed.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            mSignInButton.performClick()
        }
        return false
    }

    /**
     * Uses the pickedValue cached at creation and the first offer's token; it does nothing if the
     * lifecycle or product details are absent. The purchase result comes back through
     * purchaseUpdateEvent in observe, not from this call.
     */
    private fun buy() {
        (application as? LApplication)?.billingClientLifecycle?.apply {
            val pickedValue = pickedValue ?: return
            launchBillingFlow(
                this@SubscriptionLoginActivity,
                BillingFlowParams.newBuilder().setProductDetailsParamsList(
                    listOf(
                        pickedValue.subscriptionOfferDetails?.firstOrNull()?.offerToken?.let {
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(pickedValue)
                                .setOfferToken(it)
                                .build()
                        }
                    )
                ).build()
            )
        }
    }
    
    companion object {
        private const val typeKey = "type"
        
        /**
         * type should be a key of both productsWithProductDetails and
         * RegisterActivity.subscriptionsMap, or the price, purchase and acknowledgement steps are
         * skipped.
         */
        fun start(context: Context, type: String) {
            val intent = Intent(context, SubscriptionLoginActivity::class.java)
            intent.putExtra(typeKey, type)
            context.startActivity(intent)
        }
    }
}
