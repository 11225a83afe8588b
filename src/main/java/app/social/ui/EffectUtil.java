/*
 * Holds the effect catalogue as static parallel arrays read by index, the listener interfaces for
 * effect events, and helpers for screen density and available memory.
 */
package app.social.ui;

import android.app.Activity;
import android.content.Context;

import cas.happy.birthday.photo.frames.R;

/**
 * The effect catalogue of the filter panel. Textures (textureIds as thumbnails, overlayResIds as the
 * images blended with blendModes) and light patterns (overlayIds as thumbnails, patternIds as the
 * images) are index for index; index 0 of each is "none".
 */
public class EffectUtil {
    /**
     * Values stored in blendModes, where 0 means no blending for the "none" texture.
     */
    public static final int MULTIPLY = 1;
    public static final int OVERLAY = 2;
    public static final int SCREEN = 3;

    /** When set, items above an EffectAdapter's limit are applied like the others. */
    public static boolean overrideThreshold;

    /**
     * Index 0 is the "none" entry, so an index of 0 from EffectParams picks nothing.
     */
    public static int[] textureIds = {R.drawable.no_pattern_frame, R.drawable.editor_texture_1,
            R.drawable.editor_texture_2, R.drawable.editor_texture_3};
    /**
     * The same array object, not a copy: each texture's blended image is its thumbnail drawable,
     * and a change to one array shows in the other.
     */
    public static int[] overlayResIds = textureIds;
    /**
     * Matches textureIds index for index; for example, texture 2 is blended with OVERLAY.
     */
    public static int[] blendModes = {0, MULTIPLY, OVERLAY, SCREEN};
    public static int[] overlayIds = {R.drawable.no_pattern_frame, R.drawable.editor_overlay_1,
            R.drawable.editor_overlay_2};
    /**
     * Also the same array as overlayIds, so a light pattern's image is its thumbnail drawable.
     */
    public static int[] patternIds = overlayIds;

    public interface FinishListener {
        void onFinish();
    }

    public interface ReadyListener {
        void onReady();
    }

    public interface EffectChangeListener {
        void onEffectChanged();
    }

    /**
     * Pixels per dp; for example, 3.0 where 1 dp is 3 px.
     */
    public static float getDensity(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }

    /** The memory the app may use, in bytes; large heaps decode effect images at full size. */
    public static long getMemoryScale() {
        return Runtime.getRuntime().maxMemory();
    }

    /** Thumbnails are shown straight from their resources, so there is no cache to clear. */
    public static void clearCache(Context context) {
    }
}
