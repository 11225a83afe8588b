/*
 * attach adds a hidden, full-size FrameLayout with a centred ProgressBar to the given root. show
 * and hide only toggle its visibility, and both do nothing before attach has run.
 */
package util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner over a screen's root view that also keeps touches from the views below while shown.
 */
public class LoadingIndicator {
    private View overlay;

    public void attach(Activity activity, ViewGroup root, int backgroundColor) {
        FrameLayout layout = new FrameLayout(activity);
        layout.setBackgroundColor(backgroundColor);
        // Being clickable makes the layout consume taps, so while it is visible, touches do not
        // reach the views underneath.
        layout.setClickable(true);
        layout.setVisibility(View.GONE);
        layout.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        overlay = layout;
    }

    public void show() {
        if (overlay != null) {
            overlay.setVisibility(View.VISIBLE);
            // Views added to root after attach would otherwise draw above the overlay.
            overlay.bringToFront();
        }
    }

    public void hide() {
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }
}
