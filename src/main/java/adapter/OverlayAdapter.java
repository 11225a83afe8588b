/*
 * Binds a list of Sticker items into holders inflated from the caller's layoutRes. Each holder
 * looks up its optional views, and any view the layout lacks stays null and is skipped during
 * binding. The mode flags and listeners are plain fields read during bind, so they should be set
 * before the list is attached, or be followed by a notify call. Selection is a single index
 * redrawn through setSelectedPosition, and a tap reports the item before it moves the selection.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cas.happy.birthday.photo.frames.R;

import com.fennolor.art.studio.sticker.Sticker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * List of stickers, overlays or packs. Drawables show by id, catalogue packs by their thumbnail,
 * files from the app's storage. On the home screen a trailing "more" item follows the packs when a
 * more listener is set; in the shop each item carries an action label and, in delete mode, a delete
 * control.
 */
public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayViewHolder> {

    public interface OverlaySelectListener {
        void onSelected(Sticker sticker, int position);
    }

    public interface OverlayMoreListener {
        void onMoreClick(Sticker sticker);
    }

    public interface OverlayTextBinder {
        void bindText(Sticker sticker, OverlayViewHolder holder);
    }

    public interface OverlayDeleteListener {
        void onDelete(Sticker sticker, int position);
    }

    private final Context context;
    private final int layoutRes;
    private List<Sticker> items;
    private boolean mainScreenMode;
    private boolean showSelection;
    private boolean showLabels = true;
    private boolean deleteMode;
    /**
     * -1 means nothing is selected; setSelectedPosition sends no notification for a negative
     * index.
     */
    private int selectedPosition = -1;
    private OverlaySelectListener selectListener;
    private OverlayMoreListener moreListener;
    private OverlayTextBinder textBinder;
    private OverlayDeleteListener deleteListener;

    public OverlayAdapter(List<Sticker> items, Context context, int layoutRes) {
        this.items = items;
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void setMainScreenMode(boolean mainScreenMode) {
        this.mainScreenMode = mainScreenMode;
    }

    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setOnItemClickListener(OverlaySelectListener listener) {
        selectListener = listener;
    }

    public void setOnMoreClickListener(OverlayMoreListener listener) {
        moreListener = listener;
    }

    public void setOnDeleteListener(OverlayDeleteListener listener) {
        deleteListener = listener;
    }

    public void setTextBinder(OverlayTextBinder textBinder) {
        this.textBinder = textBinder;
    }

    /**
     * This only swaps the reference, so the caller must notify the adapter afterwards, as
     * showDownloadedItems does.
     */
    public void setItems(List<Sticker> items) {
        this.items = items;
    }

    /**
     * This changes the shared list in place, so the caller's list loses the item too, and
     * notifyItemRemoved lets the later rows shift up with an animation. A position out of range
     * throws from List.remove.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Both the old row and the new row are rebound so the old one drops its selected state.
        // For example, moving from 2 to 5 redraws rows 2 and 5, and clearing with -1 redraws only
        // the old row.
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous >= 0) notifyItemChanged(previous);
        if (position >= 0) notifyItemChanged(position);
    }

    private boolean hasMoreItem() {
        return mainScreenMode && moreListener != null;
    }

    @Override
    public int getItemCount() {
        // With mainScreenMode on and a more listener set, five packs give a count of 6, and index
        // 5 is the more item.
        return (items == null ? 0 : items.size()) + (hasMoreItem() ? 1 : 0);
    }

    @Override
    public OverlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OverlayViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(final OverlayViewHolder holder, int position) {
        // An index one past the last sticker can only exist when hasMoreItem has added it to the
        // count.
        if (position == items.size()) {
            holder.image.setImageResource(R.drawable.shop_more);
            setText(holder.name, context.getString(R.string.shop_more), true);
            holder.itemView.setSelected(false);
            // The more item passes null because it stands for no particular pack.
            holder.itemView.setOnClickListener(v -> moreListener.onMoreClick(null));
            return;
        }
        final Sticker sticker = items.get(position);
        // The image source is tried in order: the remote thumbnail URL first, then the local file
        // path, then the drawable id.
        if (sticker.thumbUrl != null) {
            Picasso.get().load(sticker.thumbUrl).into(holder.image);
        } else if (sticker.filePath != null) {
            Picasso.get().load(new File(sticker.filePath)).into(holder.image);
        } else {
            holder.image.setImageResource(sticker.drawableId);
        }
        setText(holder.name, sticker.getName(), showLabels);
        if (holder.lock != null) {
            // The lock badge shows only for a locked item whose status is 1; a locked item with
            // status 2 keeps it hidden.
            holder.lock.setVisibility(sticker.isLocked() && sticker.getStatus() == 1 ? View.VISIBLE : View.GONE);
        }
        if (holder.delete != null) {
            holder.delete.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
            holder.delete.setOnClickListener(v -> {
                // The position is read at click time, so earlier removals through removeItem do
                // not leave it stale.
                if (deleteListener != null) deleteListener.onDelete(sticker, holder.getAdapterPosition());
            });
        }
        // The binder runs only when the layout has an action text view.
        if (textBinder != null && holder.actionText != null) textBinder.bindText(sticker, holder);
        holder.itemView.setSelected(showSelection && position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (selectListener != null) selectListener.onSelected(sticker, pos);
            // The selection moves only after the listener has run, and only when showSelection is
            // on. A pos of -1 during removal makes setSelectedPosition simply clear the selection.
            if (showSelection) setSelectedPosition(pos);
        });
    }

    /**
     * A null view means the layout has no such label, so nothing happens.
     */
    private static void setText(TextView view, String text, boolean visible) {
        if (view == null) return;
        view.setText(text);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static class OverlayViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView actionText;
        final View lock;
        final View delete;

        OverlayViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv_overlay_item);
            name = itemView.findViewById(R.id.txt_overlay_item_name);
            actionText = itemView.findViewById(R.id.txt_overlay_item_action);
            lock = itemView.findViewById(R.id.imv_overlay_item_lock);
            delete = itemView.findViewById(R.id.btn_overlay_item_delete);
        }

        public TextView getActionText() {
            return actionText;
        }
    }
}
