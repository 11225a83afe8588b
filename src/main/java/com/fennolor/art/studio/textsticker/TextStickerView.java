/*
 * Shows a TextStickerData as an editable sticker and passes its drawing, hit bounds and taps on to
 * TextStickerManager. Drawing and bounds use the screen width, so a text with x -1 is centred on
 * the screen.
 */
package com.fennolor.art.studio.textsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.fragment.app.FragmentActivity;

/**
 * A text sticker. A tap on it while selected opens the text editor on its text.
 */
public class TextStickerView extends EditableTextSticker {

    /**
     * The manager that opens the editor on a tap; it must already hold a container id, which
     * addText sets before this view is created.
     */
    private final TextStickerManager manager;

    public TextStickerView(Context context, TextStickerData data, TextStickerManager manager) {
        super(context, data, null, null);
        this.manager = manager;
    }

    public TextStickerData getTextData() {
        // Casts the inherited model, so it holds only for views built by this class's constructor
        // with a TextStickerData.
        return (TextStickerData) model;
    }

    @Override
    protected RectF getContentBounds() {
        // The bounds come from the same measurements drawContent draws with, so taps and the
        // selection box line up with the visible text.
        return TextStickerManager.textBounds(getTextData(), getResources().getDisplayMetrics().widthPixels);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        TextStickerManager.drawText(canvas, getTextData(), getResources().getDisplayMetrics().widthPixels);
    }

    @Override
    protected void onTap() {
        // The context must be a FragmentActivity; addText always builds these views with one.
        manager.showEditor((FragmentActivity) getContext(), this);
    }
}
