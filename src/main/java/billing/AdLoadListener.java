/*
 * A pair of callbacks that a banner loader calls once the load succeeds or fails.
 */
package billing;

/** Result of a banner load. */
public interface AdLoadListener {
    void onFailure();

    void onAdLoaded();
}
