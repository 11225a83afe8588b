/*
 * Writes a message to the Android debug log under the tag "Social".
 */
package app.store;

import android.util.Log;

/**
 * Debug log of the social screens.
 */
public class Logger {
    public static void log(String message) {
        Log.d("Social", message);
    }
}
