/*
 * Holds either a folder path or drawable ids, set by the matching constructor; the other stays
 * null.
 */
package model;

/**
 * One page of the editor's sticker picker: a folder of a downloaded pack, or a group of sticker
 * drawables.
 */
public class StickerPage {
    private String path;
    private int[] stickerIds;

    public StickerPage(int[] stickerIds) {
        this.stickerIds = stickerIds;
    }

    public StickerPage(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int[] getStickerIds() {
        return stickerIds;
    }
}
