/*
 * Holds one text sticker's content and paint on top of the inherited position matrices, so
 * TextStickerManager can draw, measure, save and restore it. The constructor fixes white,
 * centre-aligned text at a given size. setFont keeps the asset path so the font can be saved and
 * loaded again later.
 */
package com.fennolor.art.studio.textsticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A text sticker: its text, paint and font, and the point its baseline is centred on before the
 * matrix (x -1 = the middle of the screen).
 */
public class TextStickerData extends TextStickerModel {
    public String text = "";
    /**
     * Centre alignment makes x the horizontal middle of the text rather than its left edge, which
     * drawText and textBounds both rely on.
     */
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Any negative value, not only -1, is read as the middle of the screen by drawText and
     * textBounds.
     */
    public float x = -1.0f;
    public float y;
    /**
     * Stays null until setFont runs; saveInstanceState stores it as is and restoreInstanceState
     * reloads a font only when it is not null.
     */
    String fontPath;

    public TextStickerData(float textSize) {
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setFont(String assetPath, Context context) {
        fontPath = assetPath;
        // The path is stored before the typeface is built, so it is set even if loading the asset
        // fails.
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), assetPath));
    }

    /** True while the sticker has never been moved: its matrix is the identity. */
    public boolean isDefaultPosition() {
        return matrix.isIdentity();
    }

    public Matrix getMatrix() {
        // Returns the live current matrix from TextStickerModel, not a copy; restoreInstanceState
        // writes the saved values straight into it.
        return matrix;
    }
}
