/*
 * Shows a splash layout once per process, then after a delay opens the target activity, login by
 * default, with a fade, and finishes. The static sWasSplashShown flag makes later launches go
 * straight to the target with no layout and no fade. Subclasses may change the target, the delay
 * and the show condition. The pending run is removed on back press and on destroy, so a given
 * instance launches the target at most once.
 */
package pl.evrinia.Evrinia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity implements Runnable {

    private static final long DEFAULT_DELAY = 3000;
    /**
     * Static, so it holds across activity instances for the life of the process; launchIntent sets
     * it on either path.
     */
    protected static boolean sWasSplashShown = false;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!shouldShowSplash()) {
            launchIntent(getActivityClass(), false);
        } else {
            setContentView(R.layout.activity_splash);
            // The activity is its own Runnable; run fires after getDelay milliseconds, 3000 by
            // default.
            mHandler.postDelayed(this, getDelay());
        }
    }

    protected boolean shouldShowSplash() {
        return !sWasSplashShown;
    }

    @Override
    public void run() {
        launchIntent(getActivityClass(), true);
    }

    private void launchIntent(final Class clazz, boolean shouldFadeInOut) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        if (shouldFadeInOut) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        sWasSplashShown = true;
        finish();
    }

    protected Class<? extends Activity> getActivityClass() {
        return LoginActivity.class;
    }

    @Override
    public void onBackPressed() {
        // The pending run is cancelled first, otherwise the target would start a second time when
        // the delay ran out.
        mHandler.removeCallbacks(this);
        launchIntent(getActivityClass(), true);
    }

    @Override
    protected void onDestroy() {
        // A recreated splash posts its own run, so this instance's pending run must not launch too.
        mHandler.removeCallbacks(this);
        super.onDestroy();
    }

    protected long getDelay() {
        return DEFAULT_DELAY;
    }
}
