/*
 * Builds each thumbnail in code as a plain square ImageView and draws the selected index on
 * selectedColorRes and every other index on colorRes. A click first passes the limit check, then
 * setSelected redraws the whole strip, then selectListener hears the index, and changeListener
 * always hears it last. The lock state is read from EffectUtil.overrideThreshold both at bind and
 * at click, so a change to that flag only shows on screen after the next rebind.
 */
package adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.social.ui.EffectUtil;

/**
 * Thumbnail strip of the filter panel. Items up to limit are free; a later item is reported to the
 * change listener but not selected, unless EffectUtil.overrideThreshold is set.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Holder> {

    public interface IndexChangeListener {
        void onIndexChanged(int index);
    }

    public interface IndexSelectListener {
        void onIndexSelected(int index);
    }

    /**
     * Highest free index, inclusive: with the default 2, indices 0, 1 and 2 can be selected and
     * index 3 onward is dimmed.
     */
    public int limit = 2;
    private final int[] ids;
    private final IndexChangeListener changeListener;
    private IndexSelectListener selectListener;
    private final int colorRes, selectedColorRes, size;
    private int selected;

    public EffectAdapter(int[] ids, IndexChangeListener changeListener, int colorRes, int selectedColorRes,
                         int thumbSize, float density) {
        this.ids = ids;
        this.changeListener = changeListener;
        this.colorRes = colorRes;
        this.selectedColorRes = selectedColorRes;
        // thumbSize bounds decoded effect images; thumbnails are 64 dp squares.
        this.size = (int) (64 * density);
    }

    public void setSelectListener(IndexSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setSelected(int index) {
        selected = index;
        // A full refresh is used because both the old and the new selected cell change their
        // background colour.
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView v) {
            super(v);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView v = new ImageView(parent.getContext());
        v.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // With density 2.0 the side is 128 px and each padding is 128 / 12 = 10 px after integer
        // division.
        v.setPadding(size / 12, size / 12, size / 12, size / 12);
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final Holder h = new Holder(v);
        v.setOnClickListener(view -> {
            int index = h.getAdapterPosition();
            if (index <= limit || EffectUtil.overrideThreshold) {
                setSelected(index);
                if (selectListener != null) selectListener.onIndexSelected(index);
            }
            // This runs for locked indices as well, after any selection, so the host hears every
            // tap while the selection stays where it was for a locked item.
            changeListener.onIndexChanged(index);
        });
        return h;
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        ImageView v = (ImageView) h.itemView;
        v.setImageResource(ids[position]);
        v.setBackgroundColor(ContextCompat.getColor(v.getContext(), position == selected ? selectedColorRes : colorRes));
        // Locked items are dimmed.
        v.setAlpha(position > limit && !EffectUtil.overrideThreshold ? 0.4f : 1.0f);
    }

    @Override
    public int getItemCount() {
        return ids.length;
    }
}
