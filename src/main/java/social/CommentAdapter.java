/*
 * Binds comments to rows showing the commenter's name and avatar, the text, a relative time and an
 * optional highlight background. setComments replaces a private copy, and removeAt deletes from it
 * with a removal notice. Taps on the avatar or name report the commenter, and long presses report
 * the comment only when AppConfig.currentUser wrote it; both report the row's current position.
 */
package social;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import cas.happy.birthday.photo.frames.R;
import config.AppConfig;
import util.TimeFormatter;

/**
 * The comments of a post. A tap on the commenter reports the user; a long press on one's own
 * comment reports the comment.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {
    private final Activity activity;
    private List<Comment> comments = new ArrayList<>();
    private CommentListener listener;

    public CommentAdapter(Activity activity) {
        this.activity = activity;
    }

    /** Keeps a copy, so removeAt changes only what this adapter shows. */
    public void setComments(List<Comment> comments) {
        this.comments = new ArrayList<>(comments);
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    /**
     * position must be a valid index into the current copy; notifyItemRemoved lets later rows
     * shift without rebinding the whole list.
     */
    public void removeAt(int position) {
        comments.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(activity).inflate(R.layout.item_comment_social, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final CommentHolder holder, int position) {
        final Comment comment = comments.get(position);
        final User user = comment.user;
        // A comment with no user shows an empty name, the placeholder avatar, and never passes the
        // long-press check.
        holder.name.setText(user == null ? null : user.getDisplayName());
        holder.content.setText(comment.content);
        holder.time.setText(TimeFormatter.formatTimeAgo(activity, comment.dateTime));
        // Highlighted comments get a tinted background; the others are reset to transparent,
        // because recycled rows keep their last background.
        holder.itemView.setBackgroundResource(comment.isHighlight() ? R.color.place_holder_odd : android.R.color.transparent);
        // Null and empty avatar URLs both become null, since Picasso rejects an empty path but
        // shows the placeholder for null.
        Picasso.get().load(user == null || user.avatarUrl == null || user.avatarUrl.isEmpty() ? null : user.avatarUrl)
                .placeholder(R.drawable.ic_avatar_user_2).error(R.drawable.ic_avatar_user_2).into(holder.avatar);
        // One listener serves both the avatar and the name, so either reports the same user and
        // position.
        View.OnClickListener userClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, so it follows earlier removals and can be
                    // -1 while a removal is in progress.
                    listener.onUserSelected(user, holder.getAdapterPosition());
                }
            }
        };
        holder.avatar.setOnClickListener(userClick);
        holder.name.setOnClickListener(userClick);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed. The comment counts as one's
                // own only when both users exist and their userId values are equal.
                if (listener == null || user == null || AppConfig.currentUser == null
                        || !AppConfig.currentUser.userId.equals(user.userId)) {
                    return false;
                }
                listener.onCommentLongClick(v, comment, holder.getAdapterPosition());
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Finds the four child views once per holder, so binding does no lookups.
     */
    static class CommentHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView content;
        final TextView time;

        CommentHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imv_comment_item_avatar);
            name = itemView.findViewById(R.id.txt_comment_item_name);
            content = itemView.findViewById(R.id.txt_comment_item_content);
            time = itemView.findViewById(R.id.txt_comment_item_time);
        }
    }

    public interface CommentListener {
        void onUserSelected(User user, int position);

        void onCommentLongClick(View anchor, Comment comment, int position);
    }
}
