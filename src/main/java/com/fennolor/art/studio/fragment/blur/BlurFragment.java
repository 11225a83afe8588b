/*
 * Lets the user blur one photo with a radius slider. setBitmap sets the source and resets any
 * earlier result. Releasing the slider runs BlurProcessor at the bitmap's own size and shows the
 * result in the preview. Apply hands the blurred bitmap, or a copy of the source if no blur has
 * run, to the listener; the Cancel button and handleBackPressed report a cancel.
 */
package com.fennolor.art.studio.fragment.blur;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import blur.BlurParams;
import blur.BlurProcessor;
import cas.happy.birthday.photo.frames.R;

/**
 * The blur tool: a preview of the photo and a radius slider. Apply hands the blurred photo to the
 * BlurListener; Cancel and back drop it.
 */
public class BlurFragment extends Fragment {

    public interface BlurListener {
        void onBlurApplied(Bitmap bitmap);

        void onBlurCancel(boolean fromBack);
    }

    private String title;
    private BlurListener listener;
    private Bitmap bitmap;
    private Bitmap blurred;
    private ImageView preview;

    public static BlurFragment newInstance(String title) {
        BlurFragment fragment = new BlurFragment();
        // The title lives in a field, not in the arguments Bundle, and is read in onCreateView.
        fragment.title = title;
        return fragment;
    }

    public void setBlurListener(BlurListener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing blurred makes sure Apply never returns a blur made from an older bitmap.
        blurred = null;
        if (preview != null) preview.setImageBitmap(bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_blur, container, false);
        preview = v.findViewById(R.id.img_blur_preview);
        preview.setImageBitmap(bitmap);
        final TextView value = v.findViewById(R.id.txt_blur_value);
        if (title != null) ((TextView) v.findViewById(R.id.txt_blur_title)).setText(title);
        ((SeekBar) v.findViewById(R.id.skb_blur_radius)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Blurring runs once, when the drag ends, synchronously in the touch callback,
                // while the number label updates on every step.
                blur(seekBar.getProgress());
            }
        });
        // Without a blur since the last setBitmap, the listener gets a mutable ARGB_8888 copy, so
        // it never receives the source object itself.
        v.findViewById(R.id.btn_blur_apply).setOnClickListener(b ->
                listener.onBlurApplied(blurred != null ? blurred : bitmap.copy(Bitmap.Config.ARGB_8888, true)));
        v.findViewById(R.id.btn_blur_cancel).setOnClickListener(b -> listener.onBlurCancel(false));
        return v;
    }

    void blur(int radius) {
        BlurParams params = new BlurParams();
        // Width and height match the source, so BlurProcessor scales it 1:1; a radius of 0 yields
        // an unblurred copy.
        params.width = bitmap.getWidth();
        params.height = bitmap.getHeight();
        params.radius = radius;
        blurred = BlurProcessor.blur(getActivity(), bitmap, params);
        preview.setImageBitmap(blurred);
    }

    public void handleBackPressed() {
        // Passes true so the listener can tell a back press from the Cancel button, which passes
        // false.
        listener.onBlurCancel(true);
    }
}
