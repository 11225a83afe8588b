/*
 * Reuses a FilterFragment already restored in the child container, or adds a new one, and then
 * wires its callbacks so that each filtered bitmap becomes result and is shown in the preview.
 * Rendering needs both a source bitmap and a filter that has params, so it runs from whichever of
 * the two arrives second: setBitmapAndParams or the filter's readyCallback.
 */
package app.filter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.social.ui.EffectParams;
import cas.happy.birthday.photo.frames.R;
import utils.AdHelper;

/**
 * The editor's adjustment panel: a preview of the photo over a FilterFragment (textures and light
 * patterns). The panel's buttons reach myClickHandler through the activity; Apply hands the result
 * and its settings to the EffectListener, Cancel drops them.
 */
public class FullEffectFragment extends Fragment {

    public interface EffectListener {
        void onCancel();

        void onApply(Bitmap bitmap, EffectParams params);
    }

    public interface PageListener {
        void onPageSelected(int index);
    }

    public interface LoadListener {
    }

    private EffectListener listener;
    private FilterFragment filter;
    private ImageView preview;
    private Bitmap source;
    private Bitmap result;
    private EffectParams params;

    public void setEffectListener(EffectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_full_effect, container, false);
        preview = v.findViewById(R.id.img_full_effect_preview);
        filter = (FilterFragment) getChildFragmentManager().findFragmentById(R.id.fml_full_effect_filter);
        // After a configuration change the manager restores the child fragment itself, so adding
        // another one would stack a second filter in the container.
        boolean added = filter != null;
        if (!added) filter = new FilterFragment();
        filter.setShowNavigation(true);
        // A premium user may pick textures and overlays past the free limit.
        filter.setOverrideThreshold(AdHelper.isPremium(getActivity()));
        filter.setCallback(bitmap -> {
            result = bitmap;
            preview.setImageBitmap(bitmap);
        });
        // The panel renders once the filter's views and params exist.
        filter.readyCallback = this::render;
        if (!added) getChildFragmentManager().beginTransaction().add(R.id.fml_full_effect_filter, filter).commit();
        return v;
    }

    public void setBitmapAndParams(Bitmap bitmap, EffectParams params) {
        // result starts out as the source itself, so pressing Apply before any filter pass returns
        // the source without making a copy.
        source = result = bitmap;
        this.params = params;
        if (filter != null && filter.params != null) render();
    }

    private void render() {
        // Nothing is drawn until setBitmapAndParams has run.
        if (source == null) return;
        preview.setImageBitmap(source);
        filter.setSourceBitmap(source);
        filter.setParams(params);
    }

    public boolean handleBackPressed() {
        // Returns false when there is no filter, so the back press carries on.
        return filter != null && filter.handleBack();
    }

    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.btn_full_effect_apply) {
            // The filter draws into the same bitmap on its next pass, so the editor gets a copy.
            listener.onApply(result == source ? source : result.copy(Bitmap.Config.ARGB_8888, false), filter.params);
        } else if (id == R.id.btn_full_effect_cancel) {
            listener.onCancel();
        } else {
            // Every other button id belongs to the filter's own controls and is forwarded to it.
            filter.onButtonClick(id);
        }
    }
}
