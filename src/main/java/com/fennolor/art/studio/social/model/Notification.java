/*
 * Records one notification and reads id lists out of its listUser: every actor, the actors not yet
 * seen, and the comment ids not yet seen. Each getter walks listUser in order and returns a new
 * ArrayList. Callers can change a result without touching the notification.
 */
package com.fennolor.art.studio.social.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A notification kept in its owner's notificationsList. type: 1 and 2 comments on a post, 3 likes
 * on a post, 4 follows. The users who acted are gathered in listUser.
 */
public class Notification {
    public String notificationId;
    public int type;
    public String postId;
    public List<UserForNotification> listUser = new ArrayList<>();
    public long dateTime;
    public boolean seen;

    public Notification() {
    }

    public Notification(String notificationId, int type, String postId, List<UserForNotification> listUser,
                        long dateTime, boolean seen) {
        this.notificationId = notificationId;
        this.type = type;
        this.postId = postId;
        // The list is kept as passed, not copied. A null argument leaves listUser null, and every
        // getter then throws NullPointerException.
        this.listUser = listUser;
        this.dateTime = dateTime;
        this.seen = seen;
    }

    public long getDateTime() {
        return dateTime;
    }

    public ArrayList<String> getListUserId() {
        ArrayList<String> ids = new ArrayList<>();
        for (UserForNotification user : listUser) {
            ids.add(user.userId);
        }
        return ids;
    }

    /**
     * Keeps order and duplicates. For example, [A unseen, B seen, A unseen] gives [A, A].
     */
    public ArrayList<String> getListUserIdNotSeen() {
        ArrayList<String> ids = new ArrayList<>();
        for (UserForNotification user : listUser) {
            if (!user.seen) {
                ids.add(user.userId);
            }
        }
        return ids;
    }

    /**
     * Skips seen entries and entries without a commentId. For example, A (unseen, comment c1), B
     * (unseen, no comment) and C (seen, c3) give [c1].
     */
    public ArrayList<String> getListCommentIdNotSeen() {
        ArrayList<String> ids = new ArrayList<>();
        for (UserForNotification user : listUser) {
            if (!user.seen && user.commentId != null) {
                ids.add(user.commentId);
            }
        }
        return ids;
    }
}
