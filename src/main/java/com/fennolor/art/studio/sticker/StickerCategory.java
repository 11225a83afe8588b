/*
 * Style flag plus a public name. darkBackground is fixed at construction, while name can be
 * reassigned in place.
 */
package com.fennolor.art.studio.sticker;

/**
 * Name and background style of a bundled or default sticker group.
 */
public class StickerCategory {
    public String name;
    private final boolean darkBackground;

    public StickerCategory(String name, boolean darkBackground) {
        this.name = name;
        this.darkBackground = darkBackground;
    }

    public boolean isDarkBackground() {
        return darkBackground;
    }
}
