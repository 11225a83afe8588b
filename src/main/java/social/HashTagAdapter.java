/*
 * Shows each tag with a '#' prefix in the given layout and reports the bare tag to the listener on
 * a tap.
 */
package social;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of hashtag chips; a tap reports the tag without its '#'.
 */
public class HashTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int itemLayoutRes;
    private List<String> items = new ArrayList<>();
    private HashTagListener listener;

    public HashTagAdapter(int itemLayoutRes) {
        this.itemLayoutRes = itemLayoutRes;
    }

    /**
     * null becomes an empty list, so getItemCount and binding never see null.
     */
    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public void setListener(HashTagListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root view of itemLayoutRes must be a TextView, because binding casts itemView to
        // one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // tag is captured per bind, so a recycled row reports the tag it currently shows.
        final String tag = items.get(position);
        ((TextView) holder.itemView).setText("#" + tag);
        // The listener is read at click time, so it may be set after the list is shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagSelected(tag);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface HashTagListener {
        void onTagSelected(String tag);
    }
}
