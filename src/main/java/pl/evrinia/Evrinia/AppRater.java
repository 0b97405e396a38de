/*
 * Counts app launches in private preferences and shows a rating dialog that cannot be cancelled,
 * exactly when the count reaches the threshold. app_launched increments and stores the count, then
 * hands its uncommitted editor to the dialog. The neutral and negative listeners write to that
 * same editor and commit it when tapped. Rate opens the store page, remind resets the count to
 * zero, and decline sets a flag that makes every later app_launched return at once.
 */
package pl.evrinia.Evrinia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public class AppRater {
    /**
     * The count is compared with equality. After a reset to zero, counts 1 through 9 pass silently
     * and the tenth launch prompts again.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 10;// Wait at least n
    // app launches before
    // prompting

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater",
                Context.MODE_PRIVATE);
        // Only the negative button sets this flag. Once it is true, the counter stops changing.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first-launch time has been stored yet, so the time is written once and
        // kept afterwards.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Prompt exactly on the n-th launch
        if (launch_count == LAUNCHES_UNTIL_PROMPT) {
                showRateDialog(mContext, editor);
        }

        // Commits the new count even while the dialog is open. A later button tap commits again
        // through the same editor.
        editor.commit();
    }

    public static void showRateDialog(final Context mContext,
                                      final SharedPreferences.Editor editor) {
        show(mContext, editor);
    }

    public static DialogInterface.OnClickListener getPositiveClick(final Context mContext) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="
                                + mContext.getString(R.string.app_pack))));
            }
        };
    }

    public static DialogInterface.OnClickListener getNeutralClick(final SharedPreferences.Editor editor) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With zero stored, the next app_launched writes 1, which restarts the wait.
                editor.putLong("launch_count", 0);
                editor.commit();
            }
        };
    }

    public static DialogInterface.OnClickListener getNegativeClick(final SharedPreferences.Editor editor) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
            }
        };
    }

    public static void show(final Context mContext, final SharedPreferences.Editor editor) {
        // Without a context, no dialog is built and the buttons never run.
        if (mContext == null) return;

        AlertDialog.Builder adb = new AlertDialog.Builder(mContext, R.style.AlertsDialogTheme);
        adb.setTitle("");
        adb.setMessage(mContext.getString(R.string.rate_info_part1) + " " +
                mContext.getString(R.string.app_name) +
                mContext.getString(R.string.rate_info_part2));
        adb.setPositiveButton(mContext.getText(R.string.rate) + " " +
                mContext.getString(R.string.app_name), getPositiveClick(mContext));
        adb.setNeutralButton(mContext.getString(R.string.remind), getNeutralClick(editor));
        adb.setNegativeButton(mContext.getString(R.string.cancel_rate), getNegativeClick(editor));
        // Back presses and outside taps cannot dismiss the dialog, so the user must pick one of
        // the three buttons.
        adb.setCancelable(false);
        adb.show();
    }

}
