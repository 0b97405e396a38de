/*
 * Static-only helper with a private constructor; openURL turns the address into a view intent and
 * starts whatever activity handles it.
 */
package pl.evrinia.Evrinia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    private IntentUtils() {
    }

    /**
     * Opens the address in a browser.
     */
    public static void openURL(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
