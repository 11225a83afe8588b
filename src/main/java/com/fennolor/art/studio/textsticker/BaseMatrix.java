/*
 * Thin Matrix subclass with no extra state; the copy constructor starts from another matrix's
 * values.
 */
package com.fennolor.art.studio.textsticker;

import android.graphics.Matrix;

/**
 * The transform of a sticker on the editor canvas (content space to screen).
 */
public class BaseMatrix extends Matrix {
    public BaseMatrix() {
    }

    public BaseMatrix(Matrix src) {
        super(src);
    }
}
