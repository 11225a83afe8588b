/*
 * Feeds every touch to a ScaleGestureDetector. Its listener multiplies a running scale by each
 * pinch step and applies it with setScaleX and setScaleY, which scale the view about its pivot
 * (the centre by default). The scale is kept between pinches, so each new pinch starts from the
 * last zoom.
 */
package com.fennolor.art.studio.social.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that zooms with a pinch, between its own size and four times that.
 */
public class TouchImageView extends AppCompatImageView {
    private final ScaleGestureDetector detector;
    private float scale = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamps to the range 1 to 4. For example, scale 3.5 times a factor of 1.5 gives
                // 5.25, which is held at 4.
                scale = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Always claims the event so the detector keeps receiving the rest of the gesture. As a
        // result, the view's own click handling in super.onTouchEvent never runs.
        return true;
    }
}
