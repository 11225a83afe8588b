/*
 * Saves and restores image stickers through the activity's SavedStateRegistry, and keeps one
 * sticker per container selected. createSelectedListener registers a provider that calls save
 * whenever the activity saves its state. After recreation, restore consumes that bundle and
 * replays each entry through the host's onStickerSelected, expecting the host to append one
 * StickerView, which restore then puts back in place. The returned listener deselects every other
 * EditableTextSticker child when one is selected.
 */
package com.fennolor.art.studio.sticker;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.art.studio.textsticker.EditableTextSticker;
import com.fennolor.art.studio.textsticker.TextStickerManager;

import java.util.ArrayList;

/**
 * Image stickers of a container: one selected at a time, and kept across the activity's
 * recreation (source, matrix and alpha; erasing is not kept).
 */
public class StickerManager {

    public interface SelectedListener {
        void onSelected(EditableTextSticker sticker);
    }

    /**
     * Key under which the provider's bundle is registered, and also the key of the list inside
     * that bundle.
     */
    static final String KEY = "image_stickers";
    private FrameLayout container;

    /** Deselects the container's other stickers when one is selected; also saves them with the activity. */
    public static SelectedListener createSelectedListener(final FrameLayout container) {
        // registerSavedStateProvider throws IllegalArgumentException when KEY already has a
        // provider, so only the first container registered per activity is saved. The cast
        // requires the container's context to be a FragmentActivity.
        try {
            ((FragmentActivity) container.getContext()).getSavedStateRegistry().registerSavedStateProvider(KEY, () -> save(container));
        } catch (IllegalArgumentException alreadyRegistered) {
            // The container's activity already saves them.
        }
        return sticker -> {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                // Deselects text and image stickers alike, since StickerView extends
                // EditableTextSticker.
                if (child != sticker && child instanceof EditableTextSticker) {
                    ((EditableTextSticker) child).setViewSelected(false);
                }
            }
        };
    }

    /**
     * Saves only StickerView children, in child order, which is also the order restore adds them
     * back. Each entry holds the 9 matrix values, the drawable id, the file path (null for
     * drawables) and the paint alpha; left and top are not saved.
     */
    static Bundle save(FrameLayout container) {
        ArrayList<Bundle> list = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (!(container.getChildAt(i) instanceof StickerView)) continue;
            StickerView sticker = (StickerView) container.getChildAt(i);
            Bundle b = new Bundle();
            float[] values = new float[9];
            sticker.getStickerData().getMatrix().getValues(values);
            b.putFloatArray("matrix", values);
            b.putInt("asset", sticker.drawableId);
            b.putString("file", sticker.filePath);
            b.putInt("alpha", sticker.getBitmapAlpha());
            list.add(b);
        }
        Bundle out = new Bundle();
        out.putParcelableArrayList(KEY, list);
        return out;
    }

    /** Adds the saved stickers again through the host's onStickerSelected, then puts each in place. */
    public void restore(FragmentActivity activity, FrameLayout container) {
        this.container = container;
        // consumeRestoredStateForKey hands the bundle out once and returns null afterwards, so
        // only the first restore after recreation does anything.
        Bundle saved = activity.getSavedStateRegistry().consumeRestoredStateForKey(KEY);
        // Without saved state, or with a host that is not a StickerListener, nothing is restored,
        // but the container is still kept for handleBackPressed.
        if (saved == null || !(activity instanceof StickerListener)) return;
        for (Bundle b : saved.<Bundle>getParcelableArrayList(KEY)) {
            String file = b.getString("file");
            // The child count before the call shows whether the host added a view. A saved file
            // path takes priority over the asset id, and the position passed is -1.
            int before = container.getChildCount();
            ((StickerListener) activity).onStickerSelected(file != null ? new Sticker(file, "", "", "")
                    : new Sticker(b.getInt("asset")), -1);
            // No child was added, so this entry is dropped.
            if (container.getChildCount() == before) continue;
            // Requires the host to append exactly one StickerView at index before; any other view
            // type there throws ClassCastException.
            StickerView sticker = (StickerView) container.getChildAt(before);
            // Overwrites the centred matrix the new view computed for itself with the saved one.
            sticker.getStickerData().getMatrix().setValues(b.getFloatArray("matrix"));
            sticker.setBitmapAlpha(b.getInt("alpha"));
            sticker.setViewSelected(false);
            // Reports the final placement to the touch-up listener, the same way the end of a drag
            // does.
            sticker.notifyTouchUp();
        }
    }

    /** Back deselects a selected sticker of the restored container. */
    public boolean handleBackPressed() {
        // Returns false until restore has run.
        return container != null && TextStickerManager.deselectAll(container);
    }
}
