/*
 * Groups the remote social settings: hashtag categories, ad switches for the feed, leader board
 * and profile, and the leader board's on/off flag with its message.
 */
package com.fennolor.art.studio.social.model;

import java.util.List;

/**
 * The remote social settings, stored under config (first contents in assets/database.json).
 */
public class Config {
    public List<HashTagCategory> hashTagCategory;
    public boolean showAdsSocialFeed;
    public boolean showAdsSocialLeaderBoard;
    public boolean showAdsSocialProfile;
    public boolean leaderBoardActive;
    public String leaderBoardMaintenanceMessage;

    /**
     * An empty constructor leaves the list and message null and every flag false until they are
     * filled in.
     */
    public Config() {
    }
}
