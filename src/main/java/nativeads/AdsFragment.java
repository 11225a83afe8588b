/*
 * Builds its view from layout ids passed in the arguments bundle, then loads one native ad for it.
 * On success it inflates the native layout into the container, binds the headline, body and
 * button, and reports onSuccess; on failure, or for a premium user, it hides the root and reports
 * onFailure. root is set while the view exists and cleared in onDestroyView, and every callback
 * checks it so a late ad result does not touch a destroyed view.
 */
package nativeads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.store.ScreenUtils;
import cas.happy.birthday.photo.frames.R;
import utils.AdHelper;

/**
 * An ad card inside a screen: its layout shows the asset animation while a native ad loads, then
 * the ad in the native layout. With no ad (or for a premium user) the card hides itself and the
 * listener hears onFailure.
 */
public class AdsFragment extends Fragment {
    /**
     * Passed to AdLoader as the ad unit id.
     */
    private static final String NATIVE_UNIT = "native";
    private AdsListener adsListener;
    private int topMarginDp;
    private View root;

    public interface AdsListener {
        void onFailure();

        void onSuccess();
    }

    /** The last flag has no role in this card; it is accepted for the caller. */
    public static AdsFragment createNativeAds(int layoutRes, String assetName, int nativeLayoutRes,
                                              boolean showLoading, boolean unused) {
        return createSponsoredAd(layoutRes, assetName, nativeLayoutRes, showLoading);
    }

    public static AdsFragment createSponsoredAd(int layoutRes, String assetName, int nativeLayoutRes, boolean showLoading) {
        // Settings go into the arguments bundle, which the fragment keeps when it is recreated;
        // onCreateView and show read them back.
        Bundle args = new Bundle();
        args.putInt("layout", layoutRes);
        args.putString("asset", assetName);
        args.putInt("native_layout", nativeLayoutRes);
        args.putBoolean("show_loading", showLoading);
        AdsFragment fragment = new AdsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public void setTopMarginDp(int topMarginDp) {
        this.topMarginDp = topMarginDp;
    }

    /** Loads a new ad into a card that is on screen. */
    public void refreshAds() {
        if (root != null) {
            loadAd();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(getArguments().getInt("layout"), container, false);
        LottieAnimationView loading = root.findViewById(R.id.lav_ads_loading);
        // The loading animation plays the named asset on a loop until show hides it; without
        // loading, the animation view is removed from the start.
        if (getArguments().getBoolean("show_loading")) {
            loading.setAnimation(getArguments().getString("asset"));
            loading.loop(true);
            loading.playAnimation();
        } else {
            loading.setVisibility(View.GONE);
        }
        // The margin applies only when it is positive and the inflated root carries margin layout
        // params; the dp value is converted to pixels.
        if (topMarginDp > 0 && root.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) root.getLayoutParams()).topMargin =
                    ScreenUtils.dpToPx(getContext(), topMarginDp);
        }
        loadAd();
        return root;
    }

    @Override
    public void onDestroyView() {
        root = null;
        super.onDestroyView();
    }

    private void loadAd() {
        // A premium user gets no ad request, only the failure path.
        if (AdHelper.isPremium(getActivity())) {
            failed();
            return;
        }
        new AdLoader.Builder(getActivity(), NATIVE_UNIT)
                .forUnifiedNativeAd(this::show)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        failed();
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    private void failed() {
        // Hiding is skipped once the view is gone, but the listener still hears of the failure.
        if (root != null) {
            root.setVisibility(View.GONE);
        }
        if (adsListener != null) {
            adsListener.onFailure();
        }
    }

    private void show(UnifiedNativeAd ad) {
        // An ad that arrives after the view was destroyed is dropped.
        if (root == null) {
            return;
        }
        ViewGroup container = root.findViewById(R.id.fml_ads_container);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(getArguments().getInt("native_layout"), container, false);
        ((TextView) adView.findViewById(R.id.ad_headline)).setText(ad.getHeadline());
        ((TextView) adView.findViewById(R.id.ad_body)).setText(ad.getBody());
        ((Button) adView.findViewById(R.id.ad_call_to_action)).setText(ad.getCallToAction());
        // The asset views are registered with the ad view before setNativeAd hands it the ad.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setNativeAd(ad);
        // Clearing the container first lets a refresh replace the previous ad instead of stacking
        // a second one.
        container.removeAllViews();
        container.addView(adView);
        root.findViewById(R.id.lav_ads_loading).setVisibility(View.GONE);
        // A refresh after a failure makes the hidden card visible again.
        root.setVisibility(View.VISIBLE);
        if (adsListener != null) {
            adsListener.onSuccess();
        }
    }
}
