/*
 * show inflates the overlay into the activity's content view and positions the frame view exactly
 * over target, using window coordinates made relative to that root. It then places the label above
 * or below the target. Positions are read only once, so target must already be laid out, and the
 * overlay does not follow later moves or size changes. Either click listener removes the overlay
 * from root.
 */
package utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cas.happy.birthday.photo.frames.R;

/**
 * A coach mark: dims the screen, frames the target view and explains it. A tap closes it; with
 * clickTarget, a tap on the framed target also clicks the target.
 */
public class TutorialOverlay {
    public static void show(Activity activity, final View target, String title, String text, final boolean clickTarget) {
        final ViewGroup root = activity.findViewById(android.R.id.content);
        final View overlay = LayoutInflater.from(activity).inflate(R.layout.layout_tutorial_overlay, root, false);
        int[] targetAt = new int[2];
        int[] rootAt = new int[2];
        target.getLocationInWindow(targetAt);
        root.getLocationInWindow(rootAt);
        // Subtracting the root's window position makes offsets relative to root: a target at y=400
        // with the root at y=80 gives top 320.
        int top = targetAt[1] - rootAt[1];

        View frame = overlay.findViewById(R.id.vie_tutorial_target);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
        frameParams.leftMargin = targetAt[0] - rootAt[0];
        frameParams.topMargin = top;
        frame.setLayoutParams(frameParams);

        // The text goes below a target in the upper half of the screen, above one in the lower half.
        TextView label = overlay.findViewById(R.id.txt_tutorial_text);
        label.setText(title + "\n" + text);
        FrameLayout.LayoutParams labelParams = (FrameLayout.LayoutParams) label.getLayoutParams();
        // Compares the target's centre with the root's centre. In a 1600-high root, a target at
        // top 320 that is 200 high has its centre at 420, below 800, so the text starts at 520.
        if (top + target.getHeight() / 2 < root.getHeight() / 2) {
            labelParams.topMargin = top + target.getHeight();
        } else {
            labelParams.gravity = android.view.Gravity.BOTTOM;
            // A bottom margin of root height minus top puts the label's bottom edge on the
            // target's top edge.
            labelParams.bottomMargin = root.getHeight() - top;
        }

        // A tap outside the frame only closes the overlay. Setting the listener makes the overlay
        // clickable, so the screen below receives no touch.
        overlay.setOnClickListener(v -> root.removeView(overlay));
        frame.setOnClickListener(v -> {
            root.removeView(overlay);
            if (clickTarget) {
                // The target is clicked after the overlay is removed, so whatever the click opens
                // is not covered by it.
                target.performClick();
            }
        });
        root.addView(overlay);
    }
}
