/*
 * Lays out one page of stickers as square ImageViews built in code and sized from the
 * sticker_gllery_grid_item_image_size dimension. Stickers of type 2 are decoded from their file at
 * that size by Picasso; every other type shows its drawable id. A tap reports the sticker at the
 * holder's current position to the optional StickerListener.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.art.studio.sticker.Sticker;
import com.fennolor.art.studio.sticker.StickerListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import cas.happy.birthday.photo.frames.R;

/**
 * Grid of one sticker page. A tap hands the sticker and its position to the StickerListener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.Holder> {

    private List<Sticker> stickers;
    private final int size;
    private StickerListener listener;

    public StickerAdapter(List<Sticker> stickers, Context context) {
        this.stickers = stickers;
        this.size = (int) context.getResources().getDimension(R.dimen.sticker_gllery_grid_item_image_size);
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    /**
     * This only replaces the reference; the caller has to notify the adapter before the grid
     * redraws.
     */
    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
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
        // The padding is an eighth of the side on every edge, so a 96 px cell leaves a 72 px image
        // area.
        v.setPadding(size / 8, size / 8, size / 8, size / 8);
        final Holder h = new Holder(v);
        v.setOnClickListener(view -> {
            int position = h.getAdapterPosition();
            // A negative position, such as NO_POSITION while the item is being removed, is
            // ignored, so get is never called with -1.
            if (listener != null && position >= 0) listener.onStickerSelected(stickers.get(position), position);
        });
        return h;
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        Sticker sticker = stickers.get(position);
        ImageView v = (ImageView) h.itemView;
        if (sticker.getType() == 2) {
            Picasso.get().load(new File(sticker.filePath)).resize(size, size).centerInside().into(v);
        } else {
            v.setImageResource(sticker.drawableId);
        }
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }
}
