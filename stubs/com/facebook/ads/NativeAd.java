package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Stand-in for Facebook Audience Network (com.facebook.ads, not served), which never has an ad: a native ad that never loads, so
 * it has no texts to show and registers no views.
 */
public class NativeAd {
    public void unregisterView() {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, ImageView adIcon, List<View> clickableViews) {
    }
}
