package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network (com.facebook.ads, not served), which never has an ad: the events of a native ad load.
 */
public interface NativeAdListener {
    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
