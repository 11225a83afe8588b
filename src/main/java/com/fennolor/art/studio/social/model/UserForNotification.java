/*
 * Plain record of one actor in a Notification. commentId stays null for entries that are not
 * comments, and getListCommentIdNotSeen skips those.
 */
package com.fennolor.art.studio.social.model;

/**
 * One user named by a notification: who acted, on which comment (for comment notifications), and
 * whether the owner has seen it.
 */
public class UserForNotification {
    public String userId;
    public String name;
    public String commentId;
    public boolean seen;

    public UserForNotification() {
    }
}
