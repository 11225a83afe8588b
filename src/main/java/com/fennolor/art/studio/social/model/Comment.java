/*
 * Holds one comment's id, author, text and timestamp, plus a highlight flag that only setHighlight
 * changes.
 */
package com.fennolor.art.studio.social.model;

/**
 * A comment in its post's commentList. user is the commenter.
 */
public class Comment {
    public String commentId;
    public User user;
    public String content;
    public long dateTime;
    private boolean highlight;

    public Comment() {
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }
}
