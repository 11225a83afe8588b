/*
 * Keeps two matrices per sticker so it can follow the photo beneath it. The current matrix places
 * the sticker on screen, and the base matrix holds the same placement with the photo transform
 * taken out. updateBaseMatrix recomputes the base from the current matrix and the photo matrix.
 * Both fields are final, so they are changed in place and never replaced.
 */
package com.fennolor.art.studio.textsticker;

import android.graphics.Matrix;

/**
 * Where a sticker sits: its current screen matrix, and its base matrix, the same place relative to
 * the photo (current = base followed by the photo transform at the last touch-up).
 */
public class TextStickerModel {
    final BaseMatrix matrix = new BaseMatrix();
    final BaseMatrix baseMatrix = new BaseMatrix();

    public BaseMatrix getCurrentMatrix() {
        return matrix;
    }

    public BaseMatrix getBaseMatrix() {
        return baseMatrix;
    }

    /** base = current followed by the inverse of photo, so base followed by photo gives current. */
    public void updateBaseMatrix(Matrix photo) {
        Matrix inverse = new Matrix();
        photo.invert(inverse);
        // The base is overwritten with a copy of current first, so the old base plays no part in
        // the result.
        baseMatrix.set(matrix);
        baseMatrix.postConcat(inverse);
    }
}
