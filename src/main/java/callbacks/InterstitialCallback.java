/*
 * Stores a loaded interstitial in the shared static AdManager.interstitial for later display, or
 * drops it when the user is premium.
 */
package callbacks;

import android.app.Activity;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.photo.frame.ads.AdManager;

/** Keeps a loaded interstitial for AdManager to show, unless the user is premium. */
public class InterstitialCallback extends InterstitialAdLoadCallback {
    private final boolean premium;

    public InterstitialCallback(Activity activity, boolean premium) {
        this.premium = premium;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        // When premium is set, a loaded ad is discarded and the shared field is left as it was.
        if (!premium) {
            AdManager.interstitial = interstitialAd;
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // Any failed load clears the shared field, including an ad that an earlier callback had
        // stored.
        AdManager.interstitial = null;
    }
}
