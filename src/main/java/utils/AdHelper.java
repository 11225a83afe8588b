/*
 * Each flag is a boolean in one private preferences file. It reads false by default and is written
 * with apply, so a value just set is read back at once within this process. getLaunchCount keeps
 * an int counter plus a static field so that the stored count rises only once per process.
 * shouldAnimateFooter reads and sets its flag in the same call.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdRequest;

import ads.AdConfig;

/**
 * Premium state and first-run flags, kept in the SharedPreferences "ad_helper". Premium is written
 * only by setPremium, which the app's purchases listener calls when billing reports a purchase.
 */
public class AdHelper {
    /**
     * Static, so it resets only when the process starts again. It records whether this process has
     * already stored its increment.
     */
    private static boolean launchCounted;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ad_helper", Context.MODE_PRIVATE);
    }

    private static boolean get(Context context, String key) {
        // A key never written reads false, so on a fresh install premium, the tutorials and the
        // intro all count as off or not shown.
        return prefs(context).getBoolean(key, false);
    }

    private static void set(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isPremium(Context context) {
        return get(context, "is_premium");
    }

    public static void setPremium(Context context, boolean premium) {
        set(context, "is_premium", premium);
    }

    /** A premium user gets no ads. */
    public static AdConfig getAdConfig(Context context) {
        return new AdConfig(isPremium(context));
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    /**
     * The number of earlier launches: 0 on the first launch. The first call in a process counts
     * this launch for the next one.
     */
    public static int getLaunchCount(Context context) {
        // With 2 stored, the first call returns 2 and stores 3. A later call in the same process
        // reads and returns 3 without storing anything.
        int count = prefs(context).getInt("launch_count", 0);
        if (!launchCounted) {
            launchCounted = true;
            prefs(context).edit().putInt("launch_count", count + 1).apply();
        }
        return count;
    }

    public static boolean isTutorialShown(Context context) {
        return get(context, "tutorial_shown");
    }

    public static void setTutorialShown(Context context, boolean shown) {
        set(context, "tutorial_shown", shown);
    }

    public static void setOnboardingDone(Context context, boolean done) {
        set(context, "onboarding_done", done);
    }

    public static void setIntroShown(Context context, boolean shown) {
        set(context, "intro_shown", shown);
    }

    public static boolean isStickerTutorialShown(Context context) {
        return get(context, "sticker_tutorial_shown");
    }

    public static void setStickerTutorialShown(Context context, boolean shown) {
        set(context, "sticker_tutorial_shown", shown);
    }

    public static boolean isStickerTabTutorialShown(Context context) {
        return get(context, "sticker_tab_tutorial_shown");
    }

    public static void setStickerTabTutorialShown(Context context, boolean shown) {
        set(context, "sticker_tab_tutorial_shown", shown);
    }

    /** True once: the editor's footer hint scrolls the first time it is asked. */
    public static boolean shouldAnimateFooter(Context context) {
        // The flag is set whatever was read, so the first call ever returns true and every later
        // call, in any process, returns false.
        boolean animated = get(context, "footer_animated");
        set(context, "footer_animated", true);
        return !animated;
    }
}
