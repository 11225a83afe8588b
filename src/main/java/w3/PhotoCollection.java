/*
 * Holds the photos in one list that getPhotos returns directly, so callers add and order items
 * through it.
 */
package w3;

import java.util.ArrayList;
import java.util.List;

import app.model.MediaItem;

/** A group of saved photos, newest first. */
public class PhotoCollection {
    private final ArrayList<MediaItem> photos = new ArrayList<>();

    public List<MediaItem> getPhotos() {
        return photos;
    }
}
