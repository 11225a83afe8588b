/*
 * Gates MainActivity's storage-dependent actions behind runtime permissions and resumes them once
 * the user answers. Each request method runs its action at once when the permissions are already
 * held. Otherwise it stores a callback in a static pending field, then either shows a rationale
 * dialog whose proceed() issues the request or asks the system directly. The request code passed
 * to ActivityCompat.requestPermissions is the only link back: MainActivity must forward its
 * results to onPermissionResult, whose case for that code runs the stored callback on a grant and
 * clears the field. Codes 5 and 6 keep no callback and call MainActivity directly.
 */
package com.fennolor.art.studio.activity;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

import permission.PermissionCallback;
import permission.PermissionDenialCallback;
import permission.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * Holds only static state, so there is one pending callback per flow, shared by every MainActivity
 * instance. A second request of the same flow before its result arrives replaces the first
 * callback.
 */
final class PermissionRequests {
    /**
     * Each flow has its own array even where the contents match, and each array is paired with one
     * fixed request code. This one uses code 1, both for the first request and in
     * ReadWriteActivityCallback.proceed().
     */
    private static final String[] readWritePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Paired with code 2, for sharing from an activity when only read access is needed.
     */
    private static final String[] readPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Paired with code 3, for opening the collage from home.
     */
    private static final String[] readWriteFlagPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Paired with code 4, for opening the collage from the menu.
     */
    private static final String[] readFlagPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Paired with code 5, the read-write gallery flow, which stores no pending callback.
     */
    private static final String[] readWriteDenialPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Paired with code 6, the read-only gallery flow, which stores no pending callback.
     */
    private static final String[] readDenialPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Paired with code 7, which resumes launchCameraSafe.
     */
    private static final String[] readWriteIntPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Paired with code 8, which resumes launchCameraFromActivity.
     */
    private static final String[] readIntPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Each pending field is set by its request method before any dialog or system prompt appears.
     * It is set back to null when onPermissionResult handles that flow's code.
     */
    private static PermissionCallback pendingReadWriteActivityCallback;
    private static PermissionCallback pendingReadActivityCallback;
    private static PermissionCallback pendingWriteFlagsCallback;
    private static PermissionCallback pendingReadFlagsCallback;
    private static PermissionCallback pendingWriteIntCallback;
    private static PermissionCallback pendingReadIntCallback;
    private static PermissionCallback pendingReadWriteCallback;

    /**
     * Dispatches a permission result by request code. For codes with a pending callback, onGranted
     * runs only when PermissionUtils.isGranted accepts grantResults and a callback is stored. The
     * field is nulled whatever the outcome, so a denial drops the action and a repeated result
     * cannot run it twice. Codes not listed leave everything unchanged.
     */
    static void onPermissionResult(MainActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (PermissionUtils.isGranted(grantResults) && pendingReadWriteCallback != null) {
                    pendingReadWriteCallback.onGranted();
                }
                pendingReadWriteCallback = null;
                break;
            case 1:
                if (PermissionUtils.isGranted(grantResults) && pendingReadWriteActivityCallback != null) {
                    pendingReadWriteActivityCallback.onGranted();
                }
                pendingReadWriteActivityCallback = null;
                break;
            case 2:
                if (PermissionUtils.isGranted(grantResults) && pendingReadActivityCallback != null) {
                    pendingReadActivityCallback.onGranted();
                }
                pendingReadActivityCallback = null;
                break;
            case 3:
                if (PermissionUtils.isGranted(grantResults) && pendingWriteFlagsCallback != null) {
                    pendingWriteFlagsCallback.onGranted();
                }
                pendingWriteFlagsCallback = null;
                break;
            case 4:
                if (PermissionUtils.isGranted(grantResults) && pendingReadFlagsCallback != null) {
                    pendingReadFlagsCallback.onGranted();
                }
                pendingReadFlagsCallback = null;
                break;
            // Codes 5 and 6 come from the gallery flows, which store no callback. The action is
            // called on the activity passed in, so there is no field to clear.
            case 5:
                if (PermissionUtils.isGranted(grantResults)) {
                    activity.openGalleryFromHome();
                }
                break;
            case 6:
                if (PermissionUtils.isGranted(grantResults)) {
                    activity.openGalleryFromMenu();
                }
                break;
            case 7:
                if (PermissionUtils.isGranted(grantResults) && pendingWriteIntCallback != null) {
                    pendingWriteIntCallback.onGranted();
                }
                pendingWriteIntCallback = null;
                break;
            case 8:
                if (PermissionUtils.isGranted(grantResults) && pendingReadIntCallback != null) {
                    pendingReadIntCallback.onGranted();
                }
                pendingReadIntCallback = null;
                break;
        }
    }

    /**
     * Example: with READ_EXTERNAL_STORAGE already granted, shareImageFileFromActivity runs at once
     * and nothing is stored. Otherwise the ReadActivityCallback is stored first, so a code 2
     * result can find it whether it comes from the direct request or from the dialog's proceed().
     */
    static void requestReadForActivity(final MainActivity activity, final int requestCode, final Activity resultActivity) {
        if (PermissionUtils.hasPermissions(activity, readPermissions)) {
            activity.shareImageFileFromActivity(requestCode, resultActivity);
        } else {
            pendingReadActivityCallback = new ReadActivityCallback(activity, requestCode, resultActivity);
            // shouldShowRationale chooses the dialog path. proceed() on that dialog issues the
            // same request with code 2, while cancel() does nothing, so the callback stays stored
            // until it is replaced or a code 2 result arrives.
            if (PermissionUtils.shouldShowRationale(activity, readPermissions)) {
                activity.showCameraPermissionDialog(pendingReadActivityCallback);
            } else {
                ActivityCompat.requestPermissions(activity, readPermissions, 2);
            }
        }
    }

    /**
     * Same shape as requestReadForActivity, but it checks read and write access, shows the storage
     * dialog and uses code 1 to resume with shareImageFile.
     */
    static void requestReadWriteForActivity(final MainActivity activity, final int requestCode, final Activity resultActivity) {
        if (PermissionUtils.hasPermissions(activity, readWritePermissions)) {
            activity.shareImageFile(requestCode, resultActivity);
        } else {
            pendingReadWriteActivityCallback = new ReadWriteActivityCallback(activity, requestCode, resultActivity);
            if (PermissionUtils.shouldShowRationale(activity, readWritePermissions)) {
                activity.showStoragePermissionDialog(pendingReadWriteActivityCallback);
            } else {
                ActivityCompat.requestPermissions(activity, readWritePermissions, 1);
            }
        }
    }

    /**
     * The three flags are captured in ReadFlagsCallback, so after a grant through code 4 the
     * collage opens with the same options.
     */
    static void requestReadWithFlags(final MainActivity activity, final boolean singleSelect, final boolean showCamera, final boolean limitCollage) {
        if (PermissionUtils.hasPermissions(activity, readFlagPermissions)) {
            activity.openCollageFromMenu(singleSelect, showCamera, limitCollage);
        } else {
            pendingReadFlagsCallback = new ReadFlagsCallback(activity, singleSelect, showCamera, limitCollage);
            if (PermissionUtils.shouldShowRationale(activity, readFlagPermissions)) {
                activity.showCameraPermissionDialog(pendingReadFlagsCallback);
            } else {
                ActivityCompat.requestPermissions(activity, readFlagPermissions, 4);
            }
        }
    }

    /**
     * Mirror of requestReadWithFlags for read and write access; it resumes openCollageFromHome
     * through code 3.
     */
    static void requestReadWriteWithFlags(final MainActivity activity, final boolean singleSelect, final boolean showCamera, final boolean limitCollage) {
        if (PermissionUtils.hasPermissions(activity, readWriteFlagPermissions)) {
            activity.openCollageFromHome(singleSelect, showCamera, limitCollage);
        } else {
            pendingWriteFlagsCallback = new WriteFlagsCallback(activity, singleSelect, showCamera, limitCollage);
            if (PermissionUtils.shouldShowRationale(activity, readWriteFlagPermissions)) {
                activity.showStoragePermissionDialog(pendingWriteFlagsCallback);
            } else {
                ActivityCompat.requestPermissions(activity, readWriteFlagPermissions, 3);
            }
        }
    }

    /**
     * Unlike the other flows, no callback is stored. The dialog gets a ReadDenialCallback that
     * only re-requests with code 6, and onPermissionResult then calls openGalleryFromMenu itself.
     */
    static void requestReadStorage(MainActivity activity) {
        if (PermissionUtils.hasPermissions(activity, readDenialPermissions)) {
            activity.openGalleryFromMenu();
        } else if (PermissionUtils.shouldShowRationale(activity, readDenialPermissions)) {
            activity.showCameraPermissionDialog(new ReadDenialCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, readDenialPermissions, 6);
        }
    }

    /**
     * Read-write counterpart using code 5, which onPermissionResult maps to openGalleryFromHome.
     */
    static void requestReadWriteStorage(MainActivity activity) {
        if (PermissionUtils.hasPermissions(activity, readWriteDenialPermissions)) {
            activity.openGalleryFromHome();
        } else if (PermissionUtils.shouldShowRationale(activity, readWriteDenialPermissions)) {
            activity.showStoragePermissionDialog(new ReadWriteDenialCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, readWriteDenialPermissions, 5);
        }
    }

    /**
     * Stores a ReadIntCallback under code 8, so launchCameraFromActivity runs with the original
     * requestCode and resultActivity once read access is granted.
     */
    static void requestReadForResult(final MainActivity activity, final int requestCode, final Activity resultActivity) {
        if (PermissionUtils.hasPermissions(activity, readIntPermissions)) {
            activity.launchCameraFromActivity(requestCode, resultActivity);
        } else {
            pendingReadIntCallback = new ReadIntCallback(activity, requestCode, resultActivity);
            if (PermissionUtils.shouldShowRationale(activity, readIntPermissions)) {
                activity.showCameraPermissionDialog(pendingReadIntCallback);
            } else {
                ActivityCompat.requestPermissions(activity, readIntPermissions, 8);
            }
        }
    }

    /**
     * Read-write counterpart under code 7, which resumes launchCameraSafe.
     */
    static void requestReadWriteForResult(final MainActivity activity, final int requestCode, final Activity resultActivity) {
        if (PermissionUtils.hasPermissions(activity, readWriteIntPermissions)) {
            activity.launchCameraSafe(requestCode, resultActivity);
        } else {
            pendingWriteIntCallback = new ReadWriteIntCallback(activity, requestCode, resultActivity);
            if (PermissionUtils.shouldShowRationale(activity, readWriteIntPermissions)) {
                activity.showStoragePermissionDialog(pendingWriteIntCallback);
            } else {
                ActivityCompat.requestPermissions(activity, readWriteIntPermissions, 7);
            }
        }
    }

    // region Callbacks
    private static final class ReadWriteActivityCallback implements PermissionCallback {
        /**
         * Held weakly, so a stored callback does not keep MainActivity reachable after it is gone.
         */
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        /**
         * Held as given and passed back unchanged to shareImageFile.
         */
        private final Activity resultActivity;

        private ReadWriteActivityCallback(MainActivity activity, int requestCode, Activity resultActivity) {
            this.activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.resultActivity = resultActivity;
        }

        @Override
        public void onGranted() {
            // Returns quietly if MainActivity has been collected, so a late grant runs nothing.
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.shareImageFile(requestCode, resultActivity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Re-issues the request with code 1, so the result lands in the case that runs this
            // same stored callback.
            ActivityCompat.requestPermissions(activity, readWritePermissions, 1);
        }

        /**
         * Declining the dialog does nothing here, and the pending field keeps this callback until
         * another request replaces it or a code 1 result clears it.
         */
        @Override
        public void cancel() {
        }
    }

    /**
     * Read-only twin of ReadWriteActivityCallback; it resumes shareImageFileFromActivity under
     * code 2.
     */
    private static final class ReadActivityCallback implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final Activity resultActivity;

        private ReadActivityCallback(MainActivity activity, int requestCode, Activity resultActivity) {
            this.activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.resultActivity = resultActivity;
        }

        @Override
        public void onGranted() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.shareImageFileFromActivity(requestCode, resultActivity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, readPermissions, 2);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Carries the collage flags for the read-write collage flow. proceed() requests under code 3,
     * which onPermissionResult routes back to this callback's onGranted.
     */
    private static final class WriteFlagsCallback implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final boolean singleSelect;
        private final boolean showCamera;
        private final boolean limitCollage;

        private WriteFlagsCallback(MainActivity activity, boolean singleSelect, boolean showCamera, boolean limitCollage) {
            this.activityRef = new WeakReference<>(activity);
            this.singleSelect = singleSelect;
            this.showCamera = showCamera;
            this.limitCollage = limitCollage;
        }

        @Override
        public void onGranted() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.openCollageFromHome(singleSelect, showCamera, limitCollage);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, readWriteFlagPermissions, 3);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Read-only collage counterpart under code 4; it resumes openCollageFromMenu with the stored
     * flags.
     */
    private static final class ReadFlagsCallback implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final boolean singleSelect;
        private final boolean showCamera;
        private final boolean limitCollage;

        private ReadFlagsCallback(MainActivity activity, boolean singleSelect, boolean showCamera, boolean limitCollage) {
            this.activityRef = new WeakReference<>(activity);
            this.singleSelect = singleSelect;
            this.showCamera = showCamera;
            this.limitCollage = limitCollage;
        }

        @Override
        public void onGranted() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.openCollageFromMenu(singleSelect, showCamera, limitCollage);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, readFlagPermissions, 4);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Carries requestCode and resultActivity for launchCameraSafe. Its proceed() uses code 7,
     * which matches the pendingWriteIntCallback case.
     */
    private static final class ReadWriteIntCallback implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final Activity resultActivity;

        private ReadWriteIntCallback(MainActivity activity, int requestCode, Activity resultActivity) {
            this.activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.resultActivity = resultActivity;
        }

        @Override
        public void onGranted() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.launchCameraSafe(requestCode, resultActivity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, readWriteIntPermissions, 7);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Read-only camera counterpart under code 8; it resumes launchCameraFromActivity.
     */
    private static final class ReadIntCallback implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final Activity resultActivity;

        private ReadIntCallback(MainActivity activity, int requestCode, Activity resultActivity) {
            this.activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.resultActivity = resultActivity;
        }

        @Override
        public void onGranted() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.launchCameraFromActivity(requestCode, resultActivity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, readIntPermissions, 8);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Implements PermissionDenialCallback, which has no onGranted. A grant is handled by case 5 of
     * onPermissionResult, which calls openGalleryFromHome.
     */
    private static final class ReadWriteDenialCallback implements PermissionDenialCallback {
        private final WeakReference<MainActivity> activityRef;

        private ReadWriteDenialCallback(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, readWriteDenialPermissions, 5);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Same as ReadWriteDenialCallback, but for read access, code 6 and openGalleryFromMenu.
     */
    private static final class ReadDenialCallback implements PermissionDenialCallback {
        private final WeakReference<MainActivity> activityRef;

        private ReadDenialCallback(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, readDenialPermissions, 6);
        }

        @Override
        public void cancel() {
        }
    }
    // endregion
}
