/*
 * Holds a post's stored fields plus a local isLoadedGif flag, and answers like and not-funny
 * questions by searching its id lists. isLiked reads the signed-in user from
 * AppConfig.currentUser. isNotFunnyByCurrentUser takes the id from its caller instead.
 */
package com.fennolor.art.studio.social.model;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;

/**
 * A feed post, stored under posts/<postId>. dateTime is the negated creation time, so ordering
 * by it gives the newest post first. likedList and notFunnyList hold user ids.
 */
public class Post {
    public String postId;
    public User author;
    public String imagePath;
    /** 0 image, 1 animated GIF, 2 video. */
    public int imageType;
    public String caption;
    public long dateTime;
    public List<String> hashTags = new ArrayList<>();
    public List<String> likedList = new ArrayList<>();
    public List<String> notFunnyList = new ArrayList<>();
    public List<Comment> commentList = new ArrayList<>();
    private boolean isLoadedGif;

    public Post() {
    }

    public boolean isIsLoadedGif() {
        return isLoadedGif;
    }

    public void setIsLoadedGif(boolean isLoadedGif) {
        this.isLoadedGif = isLoadedGif;
    }

    /** Whether the signed-in user likes this post. */
    public boolean isLiked() {
        // Returns false when nobody is signed in. contains is a linear search, so each call makes
        // one pass over likedList.
        return AppConfig.currentUser != null && likedList.contains(AppConfig.currentUser.userId);
    }

    /**
     * Despite the name, this checks whatever id is passed, not the signed-in user.
     */
    public boolean isNotFunnyByCurrentUser(String userId) {
        return notFunnyList.contains(userId);
    }

    /**
     * Counts entries, not distinct ids, so an id listed twice counts twice.
     */
    public int getNotFunnyCount() {
        return notFunnyList.size();
    }
}
