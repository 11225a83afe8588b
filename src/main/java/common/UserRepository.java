/*
 * Reads and writes user records at users/<userId> in the Firebase Realtime Database. Every write
 * is a whole-record setValue that is not awaited, and every change, such as a notification or a
 * follow, is a read of the record, an edit in memory, then a write of the whole record back. login
 * makes the loaded or newly created record the process-wide AppConfig.currentUser. Reads finish
 * through a ValueEventListener or the Callback interface.
 */
package common;

import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import com.google.firebase.auth.FirebaseUser;
import config.AppConfig;

/**
 * The user records of the database, under users/<userId>.
 */
public class UserRepository {

    private static DatabaseReference userRef(String userId) {
        return FirebaseDatabase.getInstance().getReference("users").child(userId);
    }

    /**
     * Loads the signed-in user's record, or creates it on the first sign-in, and makes it
     * AppConfig.currentUser.
     */
    public static void login(final String packageName, final FirebaseUser user, final String uid, final Callback callback) {
        loadUser(uid, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                User stored = snapshot.getValue(User.class);
                if (stored == null) {
                    stored = new User();
                    stored.userId = uid;
                    // A new user gets a placeholder name from the id's hash in hex; a hash of 255
                    // would give "User ff".
                    stored.name = "User " + Integer.toHexString(uid.hashCode());
                    stored.packageName = packageName;
                    // The write is not awaited, so the callback below can run before the new
                    // record has reached the database.
                    saveUser(stored);
                }
                AppConfig.currentUser = stored;
                callback.onSuccess();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                callback.onFailure();
            }
        });
    }

    public static void saveUser(User user) {
        // The whole stored record is replaced, so fields missing from user are removed.
        userRef(user.userId).setValue(user);
    }

    /**
     * Saves the user, then hands the stored record to the listener.
     */
    public static void updateUser(User user, ValueEventListener listener) {
        saveUser(user);
        // The read is issued after the write, so the listener gets the record as read after the
        // save was made.
        loadUser(user.userId, listener);
    }

    public static void loadUser(String userId, ValueEventListener listener) {
        // The listener fires once and is then removed, unlike addListener.
        userRef(userId).addListenerForSingleValueEvent(listener);
    }

    /**
     * Hands the listener the user's record now and again after each change, until removeListener.
     */
    public static void addListener(String userId, ValueEventListener listener) {
        userRef(userId).addValueEventListener(listener);
    }

    public static void removeListener(String userId, ValueEventListener listener) {
        userRef(userId).removeEventListener(listener);
    }

    /**
     * Adds what from did to owner's notifications, in memory: one notification per type and post,
     * gathering the users who acted; it becomes unseen and new again.
     */
    private static void addNotification(User owner, int type, String postId, User from, String commentId) {
        // One notification per type and post: type 4 with no post gives the id "4_user", so all
        // follows of a user merge into one entry.
        String id = type + "_" + (postId == null ? "user" : postId);
        Notification notification = null;
        // The loop keeps the last matching entry if the list holds more than one with this id.
        for (Notification n : owner.notificationsList) {
            if (id.equals(n.notificationId)) {
                notification = n;
            }
        }
        if (notification == null) {
            notification = new Notification();
            notification.notificationId = id;
            notification.type = type;
            notification.postId = postId;
            owner.notificationsList.add(notification);
        }
        UserForNotification user = new UserForNotification();
        user.userId = from.userId;
        user.name = from.name;
        user.commentId = commentId;
        // The acting user is appended on every call, so the same user acting twice appears twice
        // in the list.
        notification.listUser.add(user);
        notification.seen = false;
        // Any new action makes the notification unseen again and moves its time to now.
        notification.dateTime = System.currentTimeMillis();
    }

    /**
     * Tells the user ownerId what from did (see addNotification) and saves the record. Nothing is
     * told to oneself.
     */
    public static void notifyUser(String ownerId, final int type, final String postId, final User from,
                                  final String commentId) {
        // A null owner or an action on one's own content ends here, with no read and no write.
        if (ownerId == null || ownerId.equals(from.userId)) {
            return;
        }
        loadUser(ownerId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                User owner = snapshot.getValue(User.class);
                // A missing owner record is skipped, and a cancelled read below is ignored, so the
                // notification is simply not stored.
                if (owner != null) {
                    addNotification(owner, type, postId, from, commentId);
                    saveUser(owner);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * follower starts following the user userId, or stops if already following; a new follow
     * notifies the user (type 4).
     */
    public static void toggleFollow(String userId, final User follower, final Callback callback) {
        loadUser(userId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                User target = snapshot.getValue(User.class);
                if (target == null) {
                    callback.onFailure();
                    return;
                }
                // remove returns true when the follower was present, which unfollows; otherwise
                // the follower is added and the target is notified.
                if (!target.followers.remove(follower.userId)) {
                    target.followers.add(follower.userId);
                    addNotification(target, 4, null, follower, null);
                }
                // The callback runs after the write is started, not after it is confirmed.
                saveUser(target);
                callback.onSuccess();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                callback.onFailure();
            }
        });
    }

    public interface Callback {
        void onSuccess();

        void onFailure();
    }
}
