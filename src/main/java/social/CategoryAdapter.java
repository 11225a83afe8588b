/*
 * Shows hashtag categories as text rows and keeps the selection as a flag on each item, not in the
 * adapter. setSelectedPosition rewrites those flags and redraws the list; a tap only reports the
 * category and position to the listener, which decides whether to call setSelectedPosition.
 */
package social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.art.studio.social.model.HashTagCategory;

import java.util.ArrayList;
import java.util.List;

import cas.happy.birthday.photo.frames.R;

/**
 * A row of hashtag categories; the selected one is marked.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private List<HashTagCategory> items = new ArrayList<>();
    private CategoryListener listener;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, so selection flags are written into the caller's objects.
     */
    public void setItems(List<HashTagCategory> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    /**
     * Clears every flag except the one at position. Calling it with 2 on five items marks only the
     * third; an out-of-range position clears them all.
     */
    public void setSelectedPosition(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout's root view must be a TextView, because binding casts itemView to one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_hash_tag_text, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The selected state goes onto the view itself, so the layout's state-based drawables
        // render the mark.
        final HashTagCategory category = items.get(position);
        ((TextView) holder.itemView).setText(category.name);
        holder.itemView.setSelected(category.isSelected());
        // The listener is read at click time, so a listener set after binding still receives
        // clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(category, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface CategoryListener {
        void onCategoryClick(HashTagCategory category, int position);
    }
}
