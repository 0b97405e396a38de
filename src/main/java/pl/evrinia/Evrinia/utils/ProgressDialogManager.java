/*
 * Keeps a progress dialog on screen through a shared instance: show first dismisses any earlier
 * dialog and then builds a new, non-cancelable one from the progress layout.
 */
package pl.evrinia.Evrinia.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import pl.evrinia.Evrinia.R;

public class ProgressDialogManager {

    private static final ProgressDialogManager INSTANCE = new ProgressDialogManager();

    private AlertDialog dialog;

    public ProgressDialogManager() {
    }

    public static ProgressDialogManager get() {
        return INSTANCE;
    }

    public void show(Context context) {
        // Dismissing before the context check means that a call with a null context still clears
        // an existing dialog.
        dismiss();
        if (context == null) {
            return;
        }
        dialog = new AlertDialog.Builder(context, R.style.ProgressDialogTheme)
                .setView(R.layout.dialog_progress)
                .setCancelable(false)
                .show();
    }

    public void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // View is not attached to window manager
            }
        }
        // The reference is cleared even when dismissing threw, so the next show or dismiss does
        // not touch the stale dialog.
        dialog = null;
    }

}
