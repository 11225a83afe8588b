/*
 * Lists the stickers packaged as drawables and their category. Both methods build fresh arrays on
 * each call. Entry i of getStickerGroups belongs to entry i of getCategories, so the two must
 * change together.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;

import cas.happy.birthday.photo.frames.R;

/**
 * Sticker groups shipped in the app, shown after the default groups, index for index with their
 * categories.
 */
public class BundledStickers {

    public static int[][] getStickerGroups() {
        return new int[][]{{R.drawable.sticker_bundled_1, R.drawable.sticker_bundled_2}};
    }

    public static StickerCategory[] getCategories(Context context) {
        return new StickerCategory[]{new StickerCategory(context.getString(R.string.editor_stickers_bundled), true)};
    }
}
