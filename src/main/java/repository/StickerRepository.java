/*
 * Holds the built-in lists as static fields built once when the class loads, each element wrapping
 * one drawable id.
 */
package repository;

import com.fennolor.art.studio.sticker.Sticker;

import java.util.Arrays;
import java.util.List;

import cas.happy.birthday.photo.frames.R;

/**
 * The frames and overlays shipped with the app. The home screen lists defaultFrames (the
 * "_default_frame" pack, picked by position); the editor's frame list starts with them and adds
 * the packs downloaded into "/f/". overlayStickers feed the editor's overlay tab; item 0 is the
 * "no overlay" drawable.
 */
public class StickerRepository {

    /**
     * Arrays.asList gives a fixed-size list: entries can be replaced, but add and remove throw.
     * framePacks refers to this same list object.
     */
    public static List<Sticker> defaultFrames = Arrays.asList(new Sticker(R.drawable.frame_editor_1),
            new Sticker(R.drawable.frame_editor_2), new Sticker(R.drawable.frame_editor_3));

    /** The frame packs the editor offers; the built-in pack is always there. */
    public static List<Sticker> framePacks = defaultFrames;

    /**
     * Entry 0 must stay the no-overlay drawable; new overlays go after it.
     */
    public static List<Sticker> overlayStickers = Arrays.asList(new Sticker(R.drawable.no_pattern_frame),
            new Sticker(R.drawable.editor_overlay_1), new Sticker(R.drawable.editor_overlay_2));
}
