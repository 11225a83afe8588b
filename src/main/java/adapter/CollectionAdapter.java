/*
 * Shows each MediaItem's image URI in a RecyclerView grid of cells inflated from
 * item_collection_photo, loading it through Picasso and cropping it to fill the cell. A tap on a
 * cell calls the optional OnItemClickListener with the tapped view and the holder's current
 * adapter position.
 */
package adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.model.MediaItem;
import cas.happy.birthday.photo.frames.R;

/** Grid of the saved photos; a tap reports the photo's position. */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.PhotoHolder> {
    private final Context context;
    private final List<MediaItem> items;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public CollectionAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_collection_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position) {
        // fit() waits until the ImageView has been measured and then scales the image to that
        // size; centerCrop fills the cell and trims whatever overflows.
        Picasso.get().load(Uri.parse(items.get(position).getUri())).fit().centerCrop().into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the click happens, not captured at bind time, so it
                // stays correct after items move. It can be NO_POSITION (-1) while the holder is
                // being removed.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        PhotoHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv_collection_photo);
        }
    }
}
