/*
 * Holds static fields shared across the whole process for the social screens, set and read
 * directly by other classes, along with the age after which notifications expire.
 */
package config;

import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

/**
 * Process-wide social state: the signed-in user, the remote Config, the last post made and a
 * user waiting to be shown on the profile.
 */
public class AppConfig {
    /** Notifications older than this are dropped when MainActivity is destroyed. */
    private static final long NOTIFICATION_EXPIRY = 30L * 24 * 60 * 60 * 1000;

    public static User currentUser;
    public static Config config;
    public static Post lastPost;
    public static User pendingUser;
    public static Object cache;

    public static long getNotificationExpiry() {
        return NOTIFICATION_EXPIRY;
    }
}
