/*
 * Builds one sentence per notification from an action template chosen by type and the name of who
 * acted, with a background colour for seen or unseen. The list is the caller's own object, so the
 * caller must notify the adapter after changing it.
 */
package social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.art.studio.social.model.Notification;

import java.util.List;

import cas.happy.birthday.photo.frames.R;

/**
 * Rows of the notification list: who did what, unseen rows highlighted.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.Holder> {
    private final Context context;
    private final List<Notification> notifications;
    private NotificationListener listener;

    public NotificationAdapter(Context context, List<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    public void setListener(NotificationListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_social_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final Notification notification = notifications.get(position);
        // No users gives the generic someone string; otherwise the first user's name is used.
        String who = notification.listUser.isEmpty() ? context.getString(R.string.notification_someone)
                : notification.listUser.get(0).name;
        if (notification.listUser.size() > 1) {
            // With three users, the first name is combined with the count 2 for the others.
            who = context.getString(R.string.notification_and_others, who, notification.listUser.size() - 1);
        }
        // The template is chosen by notification.type, and types past the end use the last
        // template. With five templates, type 7 uses index 4.
        String[] actions = context.getResources().getStringArray(R.array.notification_actions);
        // Each template is formatted with the who string as its only argument.
        holder.text.setText(String.format(actions[Math.min(notification.type, actions.length - 1)], who));
        // Seen and unseen are both set explicitly, so recycled rows never keep the wrong colour.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                notification.seen ? R.color.notification_seen : R.color.notification_unseen));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, so it reflects the list as it is now.
                    listener.onNotificationClick(holder.getAdapterPosition(), notification);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.txt_notification_content);
        }
    }

    public interface NotificationListener {
        void onNotificationClick(int position, Notification notification);
    }
}
