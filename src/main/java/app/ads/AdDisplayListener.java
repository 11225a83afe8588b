/*
 * Two callbacks answer one ad request, and onAdUnavailable also passes a loading flag.
 */
package app.ads;

/** Outcome of asking for a rewarded ad: it is shown, or none could be shown. */
public interface AdDisplayListener {
    void onAdShown();

    void onAdUnavailable(boolean loading);
}
