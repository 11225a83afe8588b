/*
 * Edits a mutable ARGB_8888 copy of the sticker bitmap and draws it through the sticker's matrix,
 * shifted to its left/top, so it lines up with the sticker on screen. Touches map back through the
 * inverse matrix into bitmap pixels. Each down starts a CLEAR-mode path with its own Paint, and
 * the stroke and paint lists stay index-aligned. Undo and redo move the last path between the two
 * list pairs and rebuild the copy from the original. getSourceBitmap hands out the edited copy.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Erases a copy of a sticker's bitmap where the finger goes, shown in the sticker's place. Stroke
 * width (size) and blur radius (hardness) are in screen pixels; each stroke can be undone and redone.
 */
public class StickerEraserView extends View {

    public interface EraserUndoListener {
        void onRedoEnabled();

        void onRedoDisabled();

        void onUndoEnabled();

        void onUndoDisabled();
    }

    private final Bitmap original;
    private final Bitmap erased;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int alpha;
    private final List<Paint> paints = new ArrayList<>();
    private final List<Path> strokes = new ArrayList<>();
    private final List<Paint> undonePaints = new ArrayList<>();
    private final List<Path> undone = new ArrayList<>();
    private float strokeWidth;
    private float blurRadius;
    private EraserUndoListener listener;

    public StickerEraserView(Context context, StickerView sticker) {
        super(context);
        original = sticker.stickerBitmap;
        // The copy is made mutable so a Canvas can draw into it. The original bitmap is only ever
        // read here.
        erased = original.copy(Bitmap.Config.ARGB_8888, true);
        StickerPosition p = sticker.getStickerData();
        matrix.set(p.getMatrix());
        // preTranslate applies the (left, top) offset before the sticker matrix, matching how
        // StickerView draws the bitmap at that offset under the model matrix.
        matrix.preTranslate(p.left, p.top);
        // invert returns false for a singular matrix and then leaves inverse as the identity, so
        // touches would pass through unmapped.
        matrix.invert(inverse);
        alpha = sticker.getBitmapAlpha();
        bitmapPaint.setAlpha(alpha);
        // The default stroke is 24 dp in pixels, for example 72 px at density 3.
        strokeWidth = 24 * getResources().getDisplayMetrics().density;
    }

    public void setUndoRedoStageChangeListener(EraserUndoListener listener) {
        this.listener = listener;
    }

    public Bitmap getSourceBitmap() {
        return erased;
    }

    public int getBitmapAlpha() {
        return alpha;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int width) {
        // Never less than 1 px. Each stroke's Paint is built on ACTION_DOWN, so a new size or blur
        // affects only strokes begun afterwards.
        strokeWidth = Math.max(1, width);
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(int radius) {
        // A radius of 0 means the next stroke gets no blur mask.
        blurRadius = Math.max(0, radius);
    }

    public void undo() {
        move(strokes, paints, undone, undonePaints);
    }

    public void redo() {
        move(undone, undonePaints, strokes, paints);
    }

    /**
     * Moves one stroke and its paint from the end of one pair to the end of the other, then
     * repaints the copy from scratch. For example, with strokes [a, b], undo moves b to undone and
     * the copy becomes the original with only a erased.
     */
    private void move(List<Path> from, List<Paint> fromPaints, List<Path> to, List<Paint> toPaints) {
        if (from.isEmpty()) return;
        to.add(from.remove(from.size() - 1));
        toPaints.add(fromPaints.remove(fromPaints.size() - 1));
        // The wipe is needed because drawing the original over the copy with the default blending
        // cannot bring back pixels that CLEAR removed.
        erased.eraseColor(0);
        new Canvas(erased).drawBitmap(original, 0, 0, null);
        // Replays the remaining strokes in order, each with the paint stored at its index.
        for (int i = 0; i < strokes.size(); i++) new Canvas(erased).drawPath(strokes.get(i), paints.get(i));
        notifyState();
        invalidate();
    }

    /**
     * Reports both buttons' states every time, not only the ones that changed.
     */
    private void notifyState() {
        if (listener == null) return;
        if (strokes.isEmpty()) listener.onUndoDisabled(); else listener.onUndoEnabled();
        if (undone.isEmpty()) listener.onRedoDisabled(); else listener.onRedoEnabled();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(erased, matrix, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Converts to bitmap coordinates before any use, so paths live in bitmap space and replay
        // unchanged on undo.
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Screen sizes become bitmap sizes through the sticker's scale.
                float scale = matrix.mapRadius(1.0f);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                // For example, a strokeWidth of 72 px with the sticker shown at 3x gives 24 bitmap
                // px, so the erased band looks 72 px wide on screen at any zoom.
                paint.setStrokeWidth(strokeWidth / scale);
                if (blurRadius > 0) paint.setMaskFilter(new BlurMaskFilter(blurRadius / scale, BlurMaskFilter.Blur.NORMAL));
                Path path = new Path();
                path.moveTo(p[0], p[1]);
                // The tiny segment lets a tap without movement still erase a round dot; a path
                // with only moveTo draws nothing.
                path.lineTo(p[0] + 0.1f, p[1]);
                strokes.add(path);
                paints.add(paint);
                // A new stroke discards the redo history, so redo cannot bring back strokes over
                // the new one.
                undone.clear();
                undonePaints.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no stroke begun is refused.
                if (strokes.isEmpty()) return false;
                strokes.get(strokes.size() - 1).lineTo(p[0], p[1]);
                break;
            case MotionEvent.ACTION_UP:
                // The buttons update on lift, so undo becomes available once the first stroke
                // ends.
                notifyState();
                break;
            default:
                // Other actions, such as extra pointers or cancel, change nothing and skip the
                // redraw.
                return true;
        }
        // Redraws the whole newest path into the copy after each down, move and up, not just the
        // latest segment, then schedules onDraw.
        new Canvas(erased).drawPath(strokes.get(strokes.size() - 1), paints.get(paints.size() - 1));
        invalidate();
        return true;
    }
}
