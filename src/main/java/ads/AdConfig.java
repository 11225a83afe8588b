/*
 * Holds one shared instance, created with ads enabled, while other instances can still be built;
 * isAdmobFirst always answers true whatever adFree holds.
 */
package ads;

/**
 * How ads are served: whether the user gets none (premium), and which native network is asked
 * first for a feed ad slot.
 */
public class AdConfig {
    private static final AdConfig instance = new AdConfig(false);
    private final boolean adFree;

    public AdConfig(boolean adFree) {
        this.adFree = adFree;
    }

    public static AdConfig getInstance() {
        return instance;
    }

    public boolean isAdFree() {
        return adFree;
    }

    public boolean isAdmobFirst() {
        return true;
    }
}
