/*
 * Plain holder for one hashtag group. The public fields carry the name, type and tags, and the
 * private selected flag changes only through its accessors. hashTagList starts as an empty list,
 * not null.
 */
package com.fennolor.art.studio.social.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of suggested hashtags (part of the remote Config). type 0 is not offered in the
 * post composer.
 */
public class HashTagCategory {
    public String name;
    public int type;
    public List<String> hashTagList = new ArrayList<>();
    private boolean selected;

    public HashTagCategory() {
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
