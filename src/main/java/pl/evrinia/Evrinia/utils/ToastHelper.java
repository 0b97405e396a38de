/*
 * Builds toasts centered on the screen. The shorter overloads default to the long duration and
 * turn string resource ids into text. The showCenter variants display the toast at once, while
 * makeCenter returns it unshown so the caller can show it or keep it.
 */
package pl.evrinia.Evrinia.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {

    public static void showCenter(Context context, int stringId) {
        showCenter(context, stringId, true);
    }

    public static void showCenter(Context context, String string) {
        showCenter(context, string, true);
    }

    public static void showCenter(Context context, int stringId, boolean longMessage) {
        showCenter(context, context.getString(stringId), longMessage);
    }

    public static void showCenter(Context context, String string, boolean longMessage) {
        // With a null context nothing is shown and no error is raised.
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, string, longMessage ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // Gravity CENTER with zero offsets puts the toast in the middle of the screen rather than
        // in its default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The resource id is turned into text first; the long-duration default then comes from the
     * String overload.
     */
    public static Toast makeCenter(Context context, int stringId) {
        return makeCenter(context, context.getString(stringId));
    }

    public static Toast makeCenter(Context context, String string) {
        return makeCenter(context, string, true);
    }

    public static Toast makeCenter(Context context, String string, boolean longMessage) {
        // Returns null for a null context, so a caller must check the result before calling show.
        if (context == null) {
            return null;
        }
        Toast toast = Toast.makeText(context, string, longMessage ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

}
