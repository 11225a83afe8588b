package w3;

import java.util.ArrayList;
import java.util.List;

import app.model.MediaItem;

/** A named group of saved photos, newest first. */
public class PhotoCollection {
    private final String name;
    private final ArrayList<MediaItem> photos = new ArrayList<>();

    public PhotoCollection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<MediaItem> getPhotos() {
        return photos;
    }
}
