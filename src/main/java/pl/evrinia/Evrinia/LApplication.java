/*
 * Sets up the process when it starts: creates the billing lifecycle, initializes Firebase, tries
 * to prepare TLS support, then initializes the cache and the API connection. onTerminate disposes
 * the cache and destroys the billing client before the superclass call.
 */
package pl.evrinia.Evrinia;

import android.app.Application;

import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import pl.evrinia.Evrinia.data.Cache;
import pl.evrinia.Evrinia.network.ApiConnection;

public class LApplication extends Application {

    public BillingClientLifecycle billingClientLifecycle;

    @Override
    public void onCreate() {
        super.onCreate();
        billingClientLifecycle = new BillingClientLifecycle(this);
        billingClientLifecycle.create();

        FirebaseApp.initializeApp(this);
        // Exceptions here and in the provider install below are ignored, so app start continues
        // either way.
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {

        }
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (Exception e) {
        }

        Cache.init(this);
        ApiConnection.init(this);
    }

    @Override
    public void onTerminate() {
        Cache.dispose();
        billingClientLifecycle.destroy();
        super.onTerminate();
    }

}
