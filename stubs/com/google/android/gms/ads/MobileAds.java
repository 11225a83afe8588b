package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads (play-services-ads, not served), which never has an ad: the SDK's start-up. There is no ad service to reach, so there is nothing to start.
 */
public class MobileAds {
    public static void initialize(Context context) {
    }
}
