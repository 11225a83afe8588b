package compat;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/** Sends the system permission request; the answer comes back to the activity's onRequestPermissionsResult. */
public final class PermissionRequester {
    private PermissionRequester() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
