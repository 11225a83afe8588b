/*
 * Base view for canvas stickers. Subclasses supply getContentBounds, drawContent and onTap, while
 * this class owns selection, the handles and gestures on the shared model.matrix. The down event
 * picks one gesture (remove, scale-and-turn, drag or miss), later moves follow only that choice,
 * and up or cancel reports the model to the touch-up listener. Selecting goes through
 * setViewSelected, which tells the SelectedListener so sibling stickers can deselect. Handle
 * positions come from mapping the content corners through the matrix.
 */
package com.fennolor.art.studio.textsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;

import com.fennolor.art.studio.sticker.StickerManager;

import cas.happy.birthday.photo.frames.R;

/**
 * A sticker on the editor canvas (image or text). It fills its container and draws its content
 * under the model's matrix. A touch on the content selects and drags it; when selected, the remove
 * handle (top left) deletes it and the scale handle (bottom right) scales and turns it about its
 * centre. A tap on a selected sticker calls onTap. A touch elsewhere deselects it and passes on.
 */
public abstract class EditableTextSticker extends View {

    public interface DecorateTouchUpListener {
        void onTouchUp(TextStickerModel model);
    }

    protected final TextStickerModel model;
    private final Bitmap removeIcon;
    private final Bitmap scaleIcon;
    private final float handleRadius;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DecorateTouchUpListener touchUpListener;
    private StickerManager.SelectedListener selectedListener;
    private boolean viewSelected;
    /**
     * 0 is idle, 1 drags the body, and 2 scales and turns from the handle.
     */
    private int gesture;
    private boolean moved;
    /**
     * Whether the sticker was already selected at the down. Only then can the up count as a tap,
     * so a first touch just selects.
     */
    private boolean wasSelected;
    private float lastX, lastY, startDistance, startAngle;
    private final Matrix startMatrix = new Matrix();
    private final float[] centre = new float[2];

    protected EditableTextSticker(Context context, TextStickerModel model, Bitmap removeIcon, Bitmap scaleIcon) {
        super(context);
        this.model = model;
        // A null icon is replaced by a resource drawable. If decoding also yields null, drawHandle
        // paints a coloured circle instead.
        this.removeIcon = removeIcon != null ? removeIcon : BitmapFactory.decodeResource(getResources(), R.drawable.remove_text);
        this.scaleIcon = scaleIcon != null ? scaleIcon : BitmapFactory.decodeResource(getResources(), R.drawable.scale_text);
        // Handles have a 16 dp radius, 48 px at density 3, and hit tests accept 1.5 times that.
        handleRadius = 16 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is one eighth of the handle radius, which is 2 dp.
        borderPaint.setStrokeWidth(handleRadius / 8);
        borderPaint.setColor(Color.WHITE);
    }

    /** The content's bounds before the matrix. */
    protected abstract RectF getContentBounds();

    /** Draws the content before the matrix. */
    protected abstract void drawContent(Canvas canvas);

    /** A tap on the sticker while it is selected. */
    protected abstract void onTap();

    public TextStickerModel getData() {
        return model;
    }

    public void setMatrix(BaseMatrix matrix) {
        model.matrix.set(matrix);
        invalidate();
    }

    /** The listener also anchors the sticker to the photo as it is now. */
    public void setOnDecorateViewTouchUp(DecorateTouchUpListener listener) {
        touchUpListener = listener;
        // Called at once, so the listener gets the current placement without waiting for a touch.
        notifyTouchUp();
    }

    public void notifyTouchUp() {
        if (touchUpListener != null) touchUpListener.onTouchUp(model);
    }

    public void setTextAndStickerSelectedListner(StickerManager.SelectedListener listener) {
        selectedListener = listener;
    }

    public boolean isViewSelected() {
        return viewSelected;
    }

    public void setViewSelected(boolean selected) {
        viewSelected = selected;
        // Only selecting notifies the listener; deselecting just redraws.
        if (selected && selectedListener != null) selectedListener.onSelected(this);
        invalidate();
    }

    /** The four corners of the content on screen: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        RectF r = getContentBounds();
        float[] p = {r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
        // Maps the corners in place, so under rotation they form a turned quadrilateral rather
        // than an axis-aligned box.
        model.matrix.mapPoints(p);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Content is drawn under the matrix. The border and handles are drawn after restore in
        // mapped screen coordinates, so they keep their size at any zoom.
        canvas.concat(model.matrix);
        drawContent(canvas);
        canvas.restore();
        if (!viewSelected) return;
        float[] p = corners();
        for (int i = 0; i < 8; i += 2) {
            // Joins each corner to the next; the modulo 8 wraps from bottom left back to top left.
            canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], borderPaint);
        }
        drawHandle(canvas, removeIcon, p[0], p[1], Color.RED);
        drawHandle(canvas, scaleIcon, p[4], p[5], Color.BLUE);
    }

    private void drawHandle(Canvas canvas, Bitmap icon, float x, float y, int color) {
        if (icon != null) {
            canvas.drawBitmap(icon, null, new RectF(x - handleRadius, y - handleRadius, x + handleRadius, y + handleRadius), null);
        } else {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(color);
            canvas.drawCircle(x, y, handleRadius, p);
        }
    }

    private boolean contains(float x, float y) {
        // Hit test in content space: the touch point goes through the inverse matrix and is
        // checked against the unmapped bounds, so it follows rotation and scale.
        Matrix inverse = new Matrix();
        model.matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return getContentBounds().contains(p[0], p[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                // Remove is checked before scale, so where the handles overlap on a tiny sticker,
                // removal wins. For example, a 48 px radius accepts touches within 72 px of the
                // top-left corner.
                if (viewSelected && Math.hypot(x - p[0], y - p[1]) <= handleRadius * 1.5) {
                    setViewSelected(false);
                    ((ViewGroup) getParent()).removeView(this);
                    return true;
                }
                if (viewSelected && Math.hypot(x - p[4], y - p[5]) <= handleRadius * 1.5) {
                    gesture = 2;
                    // The midpoint of the top-left to bottom-right diagonal is the content centre
                    // at any rotation or scale.
                    centre[0] = (p[0] + p[4]) / 2;
                    centre[1] = (p[1] + p[5]) / 2;
                    startDistance = (float) Math.hypot(x - centre[0], y - centre[1]);
                    startAngle = angle(x, y);
                    // Each move recomputes scale and turn from this snapshot instead of
                    // compounding them, so rounding errors do not build up.
                    startMatrix.set(model.matrix);
                } else if (contains(x, y)) {
                    gesture = 1;
                    moved = false;
                    // Taken before the selection below changes, so the up of a first touch is not
                    // treated as a tap.
                    wasSelected = viewSelected;
                    if (!viewSelected) setViewSelected(true);
                } else {
                    if (viewSelected) setViewSelected(false);
                    // A miss also deselects. Stickers fill the container, so every sticker above
                    // the one actually hit deselects as the down passes through it.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (gesture == 1) {
                    model.matrix.postTranslate(x - lastX, y - lastY);
                    // Steps of 2 px or less do not count as movement, so a slightly shaky tap
                    // still reaches onTap. The |= means moved never clears again within a gesture.
                    moved |= Math.hypot(x - lastX, y - lastY) > 2;
                } else if (gesture == 2 && startDistance > 0) {
                    // For example, a down 100 px from the centre that is now 150 px away gives a
                    // scale of 1.5 applied to the snapshot.
                    float scale = (float) Math.hypot(x - centre[0], y - centre[1]) / startDistance;
                    model.matrix.set(startMatrix);
                    model.matrix.postScale(scale, scale, centre[0], centre[1]);
                    // Turns by the change in the finger's angle around the centre. For example,
                    // going from 45 to 90 degrees turns the content 45 degrees clockwise on
                    // screen, since y grows downward.
                    model.matrix.postRotate(angle(x, y) - startAngle, centre[0], centre[1]);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap is a body gesture with no movement on a sticker that was already selected
                // before the down.
                if (gesture == 1 && !moved && wasSelected) onTap();
                gesture = 0;
                // Every up or cancel reports the model, including after a plain tap or a handle
                // gesture.
                notifyTouchUp();
                return true;
        }
        // Other actions, such as extra pointers, are claimed only while a gesture is running.
        return gesture != 0;
    }

    private float angle(float x, float y) {
        // atan2 gives -180 to 180 degrees. Crossing the left side jumps by 360 degrees, which
        // postRotate treats as the same turn.
        return (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0]));
    }
}
