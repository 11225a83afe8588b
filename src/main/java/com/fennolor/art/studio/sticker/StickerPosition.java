/*
 * Adds a bitmap offset to TextStickerModel. getMatrix is simply another name for getCurrentMatrix,
 * and StickerView and StickerEraserView use it to read and change placement.
 */
package com.fennolor.art.studio.sticker;

import android.graphics.Matrix;

import com.fennolor.art.studio.textsticker.TextStickerModel;

/**
 * Placement of an image sticker: the bitmap is drawn at (left, top) under the matrix.
 */
public class StickerPosition extends TextStickerModel {
    public float left;
    public float top;

    public Matrix getMatrix() {
        return getCurrentMatrix();
    }
}
