/*
 * Tracks a two-finger rotation across touch events. A second finger going down stores the starting
 * line angle; each move computes the turn from it and calls the listener. Any other finger change,
 * or the end of the gesture, stops tracking.
 */
package gesture;

import android.view.MotionEvent;

/**
 * Two-finger rotation. getAngle() is the turn of the line between the first two fingers since the
 * second finger went down, in degrees, counter-clockwise positive on screen; it restarts at 0 when a
 * finger goes down or up.
 */
public class RotationDetector {

    public interface RotationListener {
        void onRotate(RotationDetector detector);
    }

    private final RotationListener listener;
    private float startAngle;
    private float angle;
    private boolean active;

    public RotationDetector(RotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Only a pointer going down that leaves exactly two fingers starts tracking; a
                // third finger, or a lift from three fingers to two, stops it until a new second
                // finger goes down.
                active = event.getPointerCount() == 2 && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN;
                if (active) startAngle = lineAngle(event);
                angle = 0.0f;
                break;
            case MotionEvent.ACTION_MOVE:
                if (active && event.getPointerCount() >= 2) {
                    // Screen y grows downward, so atan2 here is clockwise-positive and subtracting
                    // makes counter-clockwise positive: a start of 0 and a current angle of -30
                    // give 30.
                    float a = startAngle - lineAngle(event);
                    // Kept within (-180, 180] so a turn across the ±180° line does not jump.
                    while (a > 180.0f) a -= 360.0f;
                    while (a <= -180.0f) a += 360.0f;
                    // Example: a start of 170 and a current angle of -170 give 340, wrapped to
                    // -20.
                    angle = a;
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                active = false;
                angle = 0.0f;
                break;
        }
        return true;
    }

    private static float lineAngle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
