/*
 * Builds a new SeekBar inside an AlertDialog on each call. The listener runs only on OK, with the
 * slider's value at that moment. Cancel or dismissal reports nothing.
 */
package com.fennolor.art.studio.sticker;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.SeekBar;

import cas.happy.birthday.photo.frames.R;

/**
 * A dialog with one slider for the eraser's size or hardness; OK hands the value on.
 */
public class StickerSettingsDialog {

    public enum SettingType {
        HARDNESS, SIZE
    }

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    public static void show(Context context, SettingType type, int current, final OnValueChangedListener listener) {
        final SeekBar seekBar = new SeekBar(context);
        // Size ranges from 0 to 150 and hardness from 0 to 50. The eraser raises a size of 0 to 1.
        seekBar.setMax(type == SettingType.SIZE ? 150 : 50);
        // SeekBar clamps progress, so a current value above the maximum is shown at the maximum.
        seekBar.setProgress(current);
        new AlertDialog.Builder(context)
                .setTitle(type == SettingType.SIZE ? R.string.editor_eraser_size : R.string.editor_eraser_hardness)
                .setView(seekBar)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onValueChanged(seekBar.getProgress()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
