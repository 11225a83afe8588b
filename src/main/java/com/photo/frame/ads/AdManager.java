/*
 * Shows AdMob banners, interstitials and rewarded ads and runs a caller's action around them. One
 * loaded interstitial is kept in a static field: showInterstitial takes it, shows it and, once it
 * closes or fails to show, runs the action and loads the next one. A premium or ad-free user never
 * sees an interstitial and the action runs at once. Banners are added into a given container,
 * which becomes visible when an ad loads and is hidden, or reported to a listener, when none can
 * load. A rewarded ad is loaded on demand, and its result goes to the listener set with
 * setRewardListener.
 */
package com.photo.frame.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import ads.AdConfig;
import app.ads.AdDisplayListener;
import billing.AdLoadListener;
import callbacks.InterstitialCallback;
import utils.AdHelper;

/**
 * The app's ads: banners, an interstitial before an action, rewarded ads. A premium user gets
 * none. With no ad at hand the action runs at once and a banner reports its failure.
 */
public class AdManager {
    private static final String BANNER_UNIT = "banner";
    private static final String INTERSTITIAL_UNIT = "interstitial";
    private static final String REWARDED_UNIT = "rewarded";
    /** The loaded interstitial waiting to be shown (set by InterstitialCallback). */
    public static InterstitialAd interstitial;
    /**
     * Static, so it receives the result for whichever screen set it last; null means a result is
     * dropped.
     */
    private static app.ads.AdLoadListener rewardListener;

    public static void initAds(Activity activity) {
        MobileAds.initialize(activity);
    }

    public static void loadInterstitial(Activity activity, InterstitialCallback callback) {
        InterstitialAd.load(activity, INTERSTITIAL_UNIT, new AdRequest.Builder().build(), callback);
    }

    /** Shows the waiting interstitial, then runs the action (at once when there is none). */
    public static void showInterstitial(final Activity activity, final Runnable action, boolean premium) {
        // A local copy is used so the ad being shown is not lost when the field is cleared or
        // replaced during the call.
        InterstitialAd ad = interstitial;
        // With no ad waiting the action runs synchronously, before this method returns.
        if (premium || ad == null) {
            if (action != null) {
                action.run();
            }
            return;
        }
        interstitial = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                done();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                done();
            }

            // Closing and failing to show both end here, so the action runs exactly once either
            // way and a fresh interstitial starts loading.
            private void done() {
                if (action != null) {
                    action.run();
                }
                loadInterstitial(activity, new InterstitialCallback(activity, false));
            }
        });
        ad.show(activity);
    }

    public static void runAfterAd(Activity activity, Runnable action, AdConfig config) {
        showInterstitial(activity, action, config.isAdFree());
    }

    /** As showInterstitial for the current premium state; with none waiting, one loads for next time. */
    public static void showAd(Activity activity, Runnable action, AdRequest request) {
        boolean premium = AdHelper.isPremium(activity);
        if (interstitial == null && !premium) {
            // Loading is asynchronous, so an ad loaded here serves a later call; this one still
            // runs the action at once.
            InterstitialAd.load(activity, INTERSTITIAL_UNIT, request, new InterstitialCallback(activity, false));
        }
        showInterstitial(activity, action, premium);
    }

    /** kind 2 is a medium rectangle, any other a screen-wide banner. A failed slot is hidden. */
    public static void showBanner(Activity activity, ViewGroup container, int kind) {
        showBanner(activity, container, kind, null, AdHelper.getAdConfig(activity));
    }

    /** With a listener, the caller decides what a failure shows. */
    public static void showBanner(Activity activity, final ViewGroup container, int kind,
                                  final AdLoadListener listener, AdConfig config) {
        // An ad-free config goes straight to failure handling, so the container is hidden or the
        // listener is told, exactly as for a failed load.
        if (config.isAdFree()) {
            failed(container, listener);
            return;
        }
        final AdView adView = new AdView(activity);
        // Any kind other than 2 gives a banner sized to the screen width.
        adView.setAdSize(kind == 2 ? AdSize.MEDIUM_RECTANGLE : AdSize.SMART_BANNER);
        adView.setAdUnitId(BANNER_UNIT);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The container is shown only once an ad has loaded, so an empty slot never takes
                // up room.
                container.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // The failed view is removed first, so a later call does not leave an empty AdView
                // behind in the container.
                container.removeView(adView);
                failed(container, listener);
            }
        });
        // The view is added before loading starts, so the ad appears in place as soon as it loads.
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    private static void failed(ViewGroup container, AdLoadListener listener) {
        if (listener != null) {
            listener.onFailure();
        } else {
            container.setVisibility(View.GONE);
        }
    }

    public static void setRewardListener(Activity activity, app.ads.AdLoadListener listener) {
        rewardListener = listener;
    }

    /** Tells the listener the ad is shown, or unavailable; the reward goes to the reward listener. */
    public static void showRewardedAd(final Activity activity, final AdDisplayListener listener) {
        RewardedAd.load(activity, REWARDED_UNIT, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                // A one-element array lets the reward callback change a flag that the dismiss
                // callback reads later.
                final boolean[] earned = {false};
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (rewardListener != null) {
                            // The result is passed on only when the ad is dismissed, true if the
                            // reward was earned while it was showing.
                            rewardListener.onResult(earned[0]);
                        }
                    }
                });
                // The listener is told before show is called, so it hears of the ad before it
                // appears.
                listener.onAdShown();
                ad.show(activity, rewardItem -> earned[0] = true);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                listener.onAdUnavailable(false);
            }
        });
    }
}
