/*
 * Builds and shows Android alert dialogs in one call, attaching the caller's listener to the
 * positive button and optionally adding a negative button that only closes the dialog.
 */
package app.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cas.happy.birthday.photo.frames.R;

public class DialogHelper {
    public static void showDialog(Context context, String title, String message,
                                  String positiveText, boolean cancelable,
                                  boolean showNegativeButton, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        // A null or empty title is skipped, so the dialog shows no title area at all instead of a
        // blank one.
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setPositiveButton(positiveText, listener);
        if (showNegativeButton)
            dialog.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing
                }
            });

        dialog.show();
    }

    public static void showConfirmDialog(Activity activity, String title, String message, boolean onlyPositiveButton, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Confirm dialogs cannot be closed with back or an outside touch, so the user has to press
        // a button.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.positive_dialog_button, clickListener);
        if (!onlyPositiveButton)
            dialog.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing
                }
            });
        dialog.show();
    }
}
