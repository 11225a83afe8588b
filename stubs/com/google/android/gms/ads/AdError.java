package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (play-services-ads, not served), which never has an ad: why an ad failed.
 */
public class AdError {
}
