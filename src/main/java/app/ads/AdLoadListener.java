/*
 * A single-method interface, so a lambda can stand in for it.
 */
package app.ads;

/** Result of a rewarded ad: true when the user earned the reward. */
public interface AdLoadListener {
    void onResult(boolean earned);
}
