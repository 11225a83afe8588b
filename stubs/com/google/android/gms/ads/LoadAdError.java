package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads (play-services-ads, not served), which never has an ad: why an ad load failed. noFill posts the one answer every load gets: no ad to show.
 */
public class LoadAdError extends AdError {
    /** Posts "no fill" to the given failure callback on the main looper, as the SDK answers loads. */
    public static void noFill(java.util.function.Consumer<LoadAdError> onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> onFailure.accept(new LoadAdError()));
    }
}
