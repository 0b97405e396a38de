/*
 * Connects to Play Billing and publishes its results through two LiveData streams: subscription
 * details keyed by product id, and purchase lists as one-shot events. create builds the client and
 * starts the connection. When setup succeeds, onBillingSetupFinished asks for details of the fixed
 * product ids, and onProductDetailsResponse turns the reply into a map. Purchase results arrive at
 * onPurchasesUpdated, which posts them as events. create must run before launchBillingFlow or
 * destroy can act, because mBillingClient stays null until then.
 */
package pl.evrinia.Evrinia;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the Play Billing connection for the application: the subscription plans with their
 * details, keyed by product id, and the purchases the billing client reports.
 */
public class BillingClientLifecycle implements PurchasesUpdatedListener, BillingClientStateListener,
        ProductDetailsResponseListener {

    /**
     * These ids are queried as subscriptions on each successful setup. An id the store does not
     * return is simply missing from the published map.
     */
    private static final String[] PRODUCT_IDS = {"a7d", "a1m", "a3m", "a6m"};

    private final Application mApplication;
    /**
     * Purchase lists go through EventLiveData, so each list is handed on once and not replayed to
     * an observer that starts later.
     */
    private final MutableLiveData<List<Purchase>> mPurchaseUpdateEvent = new EventLiveData<>();
    /**
     * Has no value until the first successful product query. Each later query replaces the whole
     * map.
     */
    private final MutableLiveData<Map<String, ProductDetails>> mProductsWithProductDetails = new MutableLiveData<>();
    private BillingClient mBillingClient;

    public BillingClientLifecycle(Application application) {
        mApplication = application;
    }

    public LiveData<List<Purchase>> getPurchaseUpdateEvent() {
        return mPurchaseUpdateEvent;
    }

    public LiveData<Map<String, ProductDetails>> getProductsWithProductDetails() {
        return mProductsWithProductDetails;
    }

    public void create() {
        // The listener set here is this object, so purchase results come to onPurchasesUpdated.
        // Pending-purchase support is enabled on the builder.
        mBillingClient = BillingClient.newBuilder(mApplication)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Setup finishes asynchronously and reports to onBillingSetupFinished on this object.
        mBillingClient.startConnection(this);
    }

    public void destroy() {
        // Before create the client is null and nothing happens. isReady is false once the
        // connection has been ended, so endConnection is not repeated.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // A setup result that is not OK ends here. No product details are requested, and the map
        // keeps its earlier value, or none.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : PRODUCT_IDS) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        // The reply comes to onProductDetailsResponse on this object.
        mBillingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(), this);
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                         @NonNull List<ProductDetails> productDetailsList) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        Map<String, ProductDetails> products = new HashMap<>();
        for (ProductDetails details : productDetailsList) {
            products.put(details.getProductId(), details);
        }
        // postValue is used because this callback may run off the main thread. Observers receive
        // the map later, on the main thread.
        mProductsWithProductDetails.postValue(products);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // Results that are not OK, such as a cancelled purchase, and a null list are dropped, so
        // observers only see successful purchase lists.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            mPurchaseUpdateEvent.postValue(purchases);
        }
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Throws a NullPointerException if create has not been called.
        return mBillingClient.launchBillingFlow(activity, params);
    }

    /**
     * Hands each value to an observer once, so a purchase is handled by the screen open when it
     * comes and not again by a purchase screen opened later.
     */
    private static class EventLiveData<T> extends MutableLiveData<T> {

        /**
         * There is one flag for the whole LiveData. After a value is set, the first observer
         * wrapper to run clears it, so with several observers only one of them receives that
         * value.
         */
        private final AtomicBoolean mPending = new AtomicBoolean();

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
            super.observe(owner, value -> {
                // compareAndSet checks and resets the flag in one step, so a value is handed on at
                // most once even if wrappers race.
                if (mPending.compareAndSet(true, false)) {
                    observer.onChanged(value);
                }
            });
        }

        @Override
        public void setValue(T value) {
            // postValue also ends in setValue on the main thread, so posted values raise the flag
            // too. The flag is raised before dispatch so that the wrappers see it during that
            // dispatch.
            mPending.set(true);
            super.setValue(value);
        }
    }
}
