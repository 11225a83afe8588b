package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads (play-services-ads, not served), which never has an ad: a banner view that stays empty; each loadAd tells its listener "no fill".
 */
public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Never checks the size or unit id, which the SDK's loadAd requires to be set.
     */
    public void loadAd(AdRequest request) {
        AdListener target = listener;
        if (target != null) {
            LoadAdError.noFill(target::onAdFailedToLoad);
        }
    }
}
