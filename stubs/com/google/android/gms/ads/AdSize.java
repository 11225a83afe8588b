package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for Google Mobile Ads (play-services-ads, not served), which never has an ad: the size of a banner in dp. SMART_BANNER is as wide as the screen and 32, 50 or 90 dp
 * high for a screen up to 400 dp, up to 720 dp, or higher.
 */
public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(250);
    public static final AdSize SMART_BANNER = new AdSize(-2);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenDp = (int) (metrics.heightPixels / metrics.density);
        int dp = height != -2 ? height : screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        return (int) (dp * metrics.density + 0.5f);
    }
}
