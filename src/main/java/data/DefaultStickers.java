/*
 * Supplies the built-in sticker drawables and their category labels as parallel arrays: group i
 * belongs to category i, so both must keep the same length and order.
 */
package data;

import android.content.Context;

import com.fennolor.art.studio.sticker.StickerCategory;

import cas.happy.birthday.photo.frames.R;

/**
 * The default sticker groups of the editor's sticker tab, index for index with their categories.
 */
public class DefaultStickers {

    public static int[][] getStickerGroups() {
        return new int[][]{{R.drawable.sticker_default_1, R.drawable.sticker_default_2}};
    }

    public static StickerCategory[] getCategories(Context context) {
        return new StickerCategory[]{new StickerCategory(context.getString(R.string.editor_stickers_default), false)};
    }
}
