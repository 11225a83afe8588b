/*
 * Holds a user's stored profile, follower ids and notifications. getDisplayName returns name
 * unchanged, null included.
 */
package com.fennolor.art.studio.social.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A social user, stored under users/<userId>. The database maps it by its public fields.
 */
public class User {
    public String userId;
    public String name;
    public String avatarUrl;
    public String packageName;
    /** 1 = blocked: the user is signed out at login. */
    public int reportStatus;
    /** Ids of the users who follow this one. */
    public List<String> followers = new ArrayList<>();
    public List<Notification> notificationsList = new ArrayList<>();

    public User() {
    }

    public CharSequence getDisplayName() {
        return name;
    }

    /**
     * True when userId appears in followers, meaning that user follows this one. The check is a
     * linear search, and a null argument matches only a null entry.
     */
    public boolean isFollowedByUser(String userId) {
        return followers.contains(userId);
    }
}
