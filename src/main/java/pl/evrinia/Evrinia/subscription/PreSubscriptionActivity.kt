/*
 * Shows a subscription offer screen: a title and seven HTML-formatted info texts, plus four buy
 * buttons that each open RegisterActivity with a fixed product key. When the application is an
 * LApplication with a billingClientLifecycle, setup observes its product-details map and relabels
 * each button with that product's name and first price. onCreate needs the views bound before
 * setupViews runs. The companion flag lets code anywhere in the process make the next resume of
 * this screen close it.
 */
package pl.evrinia.Evrinia.subscription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.Button
import android.widget.TextView
import com.android.billingclient.api.ProductDetails
import pl.evrinia.Evrinia.BaseActivity
import pl.evrinia.Evrinia.LApplication
import pl.evrinia.Evrinia.R
import pl.evrinia.Evrinia.RegisterActivity

class PreSubscriptionActivity : BaseActivity() {

    /**
     * Each buy button is assigned in bindViews, gets its click handler in setupViews and gets its
     * label in setup from the map entry with the same key it passes to buy.
     */
    private lateinit var a3mButton: Button
    private lateinit var a6mButton: Button
    private lateinit var a1mButton: Button
    private lateinit var a7dButton: Button
    private lateinit var returnTextView: TextView

    private lateinit var titleTextView: TextView
    private lateinit var info1TextView: TextView
    private lateinit var info2TextView: TextView
    private lateinit var info3TextView: TextView
    private lateinit var info4TextView: TextView
    private lateinit var info5TextView: TextView
    private lateinit var info6TextView: TextView
    private lateinit var info7TextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setupViews reads lateinit views, so bindViews must already have assigned them; otherwise
        // the first access throws UninitializedPropertyAccessException.
        setupViews()
        setup()
    }

    override fun onResume() {
        super.onResume()

        // The flag is reset before finish so that a later instance of this screen does not close
        // itself on its own first resume.
        if (shouldCloseOnResume) {
            shouldCloseOnResume = false
            finish()
        }
    }

    override fun bindViews() {
        a7dButton = findViewById(R.id.buya7d)
        a1mButton = findViewById(R.id.buya1m)
        a3mButton = findViewById(R.id.buya3m)
        a6mButton = findViewById(R.id.buya6m)
        returnTextView = findViewById(R.id.returnTextView)

        titleTextView = findViewById(R.id.titleTextView)
        info1TextView = findViewById(R.id.info1TextView)
        info2TextView = findViewById(R.id.info2TextView)
        info3TextView = findViewById(R.id.info3TextView)
        info4TextView = findViewById(R.id.info4TextView)
        info5TextView = findViewById(R.id.info5TextView)
        info6TextView = findViewById(R.id.info6TextView)
        info7TextView = findViewById(R.id.info7TextView)
    }

    private fun setupViews() {
        // Routes the text link through the normal back handling, so it acts like the system back
        // action.
        returnTextView.setOnClickListener {
            onBackPressed()
        }

        a7dButton.setOnClickListener {
            buy("a7d")
        }
        a1mButton.setOnClickListener {
            buy("a1m")
        }
        a3mButton.setOnClickListener {
            buy("a3m")
        }
        a6mButton.setOnClickListener {
            buy("a6m")
        }

        // Each line-break flag makes that block element end with a single newline instead of a
        // blank line, which keeps the string resources compact on screen.
        titleTextView.text =
            Html.fromHtml(
                getString(R.string.pre_subscription_title),
                Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
            )

        info1TextView.text =
            Html.fromHtml(
                getString(R.string.pre_subscription_info_1),
                Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
            )

        info2TextView.text =
            Html.fromHtml(
                getString(R.string.pre_subscription_info_2),
                Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
            )

        info3TextView.text =
            Html.fromHtml(
                getString(R.string.pre_subscription_info_3),
                Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
            )

        info4TextView.text =
            Html.fromHtml(
                getString(R.string.pre_subscription_info_4),
                Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
            )

        info5TextView.text =
            Html.fromHtml(
                getString(R.string.pre_subscription_info_5),
                Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
            )

        info6TextView.text =
            Html.fromHtml(
                getString(R.string.pre_subscription_info_6),
                Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
            )

        info7TextView.text =
            Html.fromHtml(
                getString(R.string.pre_subscription_info_7),
                Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
            )
    }

    private fun setup() {
        // With no LApplication or no billing lifecycle, the method returns early and the buttons
        // keep the text from the layout.
        val billingClientLifecycle =
            (application as? LApplication)?.billingClientLifecycle ?: return

        // Observing with the activity as owner delivers updates only while the screen is active,
        // and each new map relabels all four buttons at once.
        billingClientLifecycle.productsWithProductDetails.observe(this) { skuDetailsMap ->
            a7dButton.text = resolveSubscriptionLabel(skuDetailsMap["a7d"])
            a1mButton.text = resolveSubscriptionLabel(skuDetailsMap["a1m"])
            a3mButton.text = resolveSubscriptionLabel(skuDetailsMap["a3m"])
            a6mButton.text = resolveSubscriptionLabel(skuDetailsMap["a6m"])
        }
    }

    /**
     * Builds the label from the first offer's first pricing phase only, so later phases of the
     * same offer are never shown.
     */
    private fun resolveSubscriptionLabel(skuDetails: ProductDetails?): String? {
        val name = skuDetails?.name
        val formattedPrice =
            skuDetails?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice

        // Both parts are required: for example, name "Monthly" and price "4.99" give "Monthly
        // (4.99)", while a missing name or price gives null.
        if (name != null && formattedPrice != null) {
            return "$name ($formattedPrice)"
        }

        return null
    }

    private fun buy(type: String) {
        // The product key passes unchanged to RegisterActivity.start, which builds the Intent that
        // is launched.
        startActivity(RegisterActivity.start(this, type))
    }

    companion object {

        /**
         * Lives in the companion object, so one value is shared by every instance of this activity
         * for the life of the process.
         */
        var shouldCloseOnResume: Boolean = false

        /**
         * Only builds the explicit Intent; the caller has to launch it.
         */
        fun start(context: Context): Intent {
            return Intent(context, PreSubscriptionActivity::class.java)
        }
    }

    override fun layout(): Int {
        return R.layout.activity_pre_subscription
    }
}
