/*
 * Supplies EditableTextSticker with an image. The bounds are the bitmap rectangle placed at the
 * position's left/top, and drawing puts the bitmap there with stickerPaint, whose alpha is the
 * sticker's transparency. Edit mode is a flag: onTap turns it on and deselection turns it off.
 * Each change is reported to the StickerEditModeListener once.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.fennolor.art.studio.textsticker.EditableTextSticker;

/**
 * An image sticker. Without a given position it starts in the middle of the screen, its longer side
 * a third of the screen width. A tap on it while selected enters edit mode (eraser, transparency);
 * deselecting leaves it.
 */
public class StickerView extends EditableTextSticker {

    public interface StickerEditModeListener {
        void onEditModeEnter(StickerView sticker);

        void onEditModeExit(StickerView sticker);
    }

    public Bitmap stickerBitmap;
    public Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** Where the bitmap came from: a drawable id (0 if none) or a file. */
    public final int drawableId;
    public final String filePath;
    private StickerEditModeListener editModeListener;
    private boolean editMode;

    public StickerView(Context context, Bitmap bitmap, StickerPosition position, Bitmap removeIcon, Bitmap scaleIcon,
                       int drawableId, String filePath) {
        // A fresh StickerPosition starts with left and top at 0, and its matrix is set below.
        super(context, position != null ? position : new StickerPosition(), removeIcon, scaleIcon);
        this.stickerBitmap = bitmap;
        this.drawableId = drawableId;
        this.filePath = filePath;
        if (position == null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // For example, a 1080 px wide screen and a 600x400 bitmap give a scale of 0.6, so the
            // longer side becomes 360 px.
            float scale = dm.widthPixels / 3.0f / Math.max(bitmap.getWidth(), bitmap.getHeight());
            model.getCurrentMatrix().setScale(scale, scale);
            // Translating after scaling centres the scaled bitmap: (1080 - 360) / 2 = 360 px from
            // the left, and (screen height - 240) / 2 from the top.
            model.getCurrentMatrix().postTranslate((dm.widthPixels - bitmap.getWidth() * scale) / 2,
                    (dm.heightPixels - bitmap.getHeight() * scale) / 2);
        }
    }

    public StickerPosition getStickerData() {
        return (StickerPosition) model;
    }

    public void setStickerViewEditModeListener(StickerEditModeListener listener) {
        editModeListener = listener;
    }

    public void setBitmapAlpha(int alpha) {
        stickerPaint.setAlpha(alpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return stickerPaint.getAlpha();
    }

    @Override
    public void setViewSelected(boolean selected) {
        super.setViewSelected(selected);
        // Exits only when deselected while editing, so a repeated deselect does not fire
        // onEditModeExit twice.
        if (!selected && editMode) {
            editMode = false;
            if (editModeListener != null) editModeListener.onEditModeExit(this);
        }
    }

    @Override
    protected void onTap() {
        // Without a listener, taps never enter edit mode, and a further tap while editing does
        // nothing.
        if (!editMode && editModeListener != null) {
            editMode = true;
            editModeListener.onEditModeEnter(this);
        }
    }

    @Override
    protected RectF getContentBounds() {
        StickerPosition p = getStickerData();
        // Uses the bitmap's pixel size. Hit tests, the border and the handles follow it through
        // the model matrix.
        return new RectF(p.left, p.top, p.left + stickerBitmap.getWidth(), p.top + stickerBitmap.getHeight());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        StickerPosition p = getStickerData();
        // A missing or recycled bitmap draws nothing instead of failing.
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            canvas.drawBitmap(stickerBitmap, p.left, p.top, stickerPaint);
        }
    }
}
