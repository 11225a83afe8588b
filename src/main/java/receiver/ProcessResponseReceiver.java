/*
 * Forwards one boolean broadcast extra to whichever listener was set last, choosing between its
 * two callbacks.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the com.photo.frame.PROCESS_RESPONSE broadcast that StartupLoader sends when the
 * catalogue load ends: "is_loaded" true means the catalogue is at hand (the home lists can be
 * filled from it), false means the session goes on without it.
 */
public class ProcessResponseReceiver extends BroadcastReceiver {
    private ResponseListener responseListener;

    public interface ResponseListener {
        void onSessionReady();

        void onSessionReadyOffline();
    }

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setResponseListener is called, or after it is set to null,
        // are dropped, not queued.
        if (responseListener == null) {
            return;
        }
        // A missing extra reads as false, so it takes the else branch.
        if (intent.getBooleanExtra("is_loaded", false)) {
            responseListener.onSessionReadyOffline();
        } else {
            responseListener.onSessionReady();
        }
    }
}
