/*
 * Items with a null file name are section titles that span the full grid row; the rest are square
 * cells sized by itemWidth. Each cell's look follows the meme's download state: 2 loads the stored
 * file, 1 shows the progress bar, and 0 shows the download label over the remote image. setItems
 * raises state 0 to 2 for files already on the device, and taps are reported with the current
 * position.
 */
package social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.art.studio.social.model.Meme;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import cas.happy.birthday.photo.frames.R;

/**
 * The meme chooser's grid: section titles across the whole row, then square memes and templates
 * showing whether each is on the device, downloading or to be downloaded.
 */
public class MemeGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_MEME = 1;

    private final Context context;
    private final int titleLayoutRes;
    private final int itemLayoutRes;
    /**
     * Applies only to cells created after it is set; existing holders keep their size, and 0 is
     * used if it is never set.
     */
    private int itemWidth;
    private List<Meme> items = new ArrayList<>();
    private MemeActionListener listener;

    public MemeGridAdapter(Context context, int titleLayoutRes, int itemLayoutRes) {
        this.context = context;
        this.titleLayoutRes = titleLayoutRes;
        this.itemLayoutRes = itemLayoutRes;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /** A meme whose file is already on the device starts as ready. */
    public void setItems(List<Meme> items) {
        this.items = items == null ? new ArrayList<Meme>() : items;
        for (Meme meme : this.items) {
            if (meme.getFileName() != null && meme.getDownloadType() == 0 && meme.getStorageFile(context).isFile()) {
                meme.setDownloadType(2);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnMemeActionListener(MemeActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The RecyclerView must already have a GridLayoutManager, or the cast fails when the
        // adapter is attached.
        final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 3, a title takes all 3 spans and memes take 1 each, so
                // three memes share a row below each title.
                return getItemViewType(position) == TYPE_TITLE ? manager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Titles and memes share one list, so the view type is decided only by whether fileName is
        // null.
        return items.get(position).getFileName() == null ? TYPE_TITLE : TYPE_MEME;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever earlier items are added or removed.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType == TYPE_TITLE ? titleLayoutRes : itemLayoutRes, parent, false);
        if (viewType == TYPE_MEME) {
            // Width and height both come from itemWidth, so cells are square.
            view.getLayoutParams().width = itemWidth;
            view.getLayoutParams().height = itemWidth;
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final Meme meme = items.get(position);
        if (getItemViewType(position) == TYPE_TITLE) {
            ((TextView) holder.itemView).setText(meme.title);
            return;
        }
        int state = meme.getDownloadType();
        ImageView image = holder.itemView.findViewById(R.id.imv_make_meme_choose);
        if (state == 2) {
            // State 2 reads the local file and needs no placeholder; every other state loads the
            // remote URL with a colour placeholder while loading and on error.
            Picasso.get().load(meme.getStorageFile(context)).fit().centerCrop().into(image);
        } else {
            Picasso.get().load(meme.getUrl(context, meme.isMeme())).placeholder(R.color.place_holder_odd)
                    .error(R.color.place_holder_odd).fit().centerCrop().into(image);
        }
        // Both indicators are set on every bind, so a recycled cell never keeps the previous
        // item's progress bar or label.
        holder.itemView.findViewById(R.id.pgb_make_meme_choose).setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        holder.itemView.findViewById(R.id.txt_make_meme_choose_download).setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only meme cells get a click listener, because titles return before this
                    // point.
                    listener.onMemeClick(meme, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface MemeActionListener {
        void onLoadStateChanged(boolean isLoading, int downloadType);

        void onMemeClick(Meme meme, int position);
    }
}
