package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Mobile Ads (play-services-ads, not served), which never has an ad: the layout that shows a native ad: it keeps which of its views shows
 * which part of the ad.
 */
public class UnifiedNativeAdView extends FrameLayout {
    private final Map<String, View> views = new HashMap<>();

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() {
        return views.get("Headline");
    }

    public void setHeadlineView(View view) {
        views.put("Headline", view);
    }

    public View getBodyView() {
        return views.get("Body");
    }

    public void setBodyView(View view) {
        views.put("Body", view);
    }

    public View getCallToActionView() {
        return views.get("CallToAction");
    }

    public void setCallToActionView(View view) {
        views.put("CallToAction", view);
    }

    public View getIconView() {
        return views.get("Icon");
    }

    public void setIconView(View view) {
        views.put("Icon", view);
    }

    public View getPriceView() {
        return views.get("Price");
    }

    public void setPriceView(View view) {
        views.put("Price", view);
    }

    public View getStoreView() {
        return views.get("Store");
    }

    public void setStoreView(View view) {
        views.put("Store", view);
    }

    public View getStarRatingView() {
        return views.get("StarRating");
    }

    public void setStarRatingView(View view) {
        views.put("StarRating", view);
    }

    public View getAdvertiserView() {
        return views.get("Advertiser");
    }

    public void setAdvertiserView(View view) {
        views.put("Advertiser", view);
    }

    /**
     * Empty here; the SDK shows the ad's main image or video in this view.
     */
    public void setMediaView(MediaView mediaView) {
    }

    /**
     * Empty here; the SDK binds the ad to the view so its assets, impressions and clicks are
     * tracked.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
