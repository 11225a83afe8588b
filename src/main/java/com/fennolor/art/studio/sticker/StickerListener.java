package com.fennolor.art.studio.sticker;

/**
 * Host callback of the sticker pickers, the shop and the preview pager.
 */
public interface StickerListener {
    /** A sticker or pack was picked. */
    void onStickerSelected(Sticker sticker, int position);

    /** The pack at this position finished downloading. */
    void onStickerDownloaded(int position);

    /** A pack changed on disk (for example it was deleted from the Downloaded tab). */
    void onStickerPackChanged(String name);
}
