/*
 * Finds the images the media store lists under Pictures/<directory> and returns them as one
 * PhotoCollection of content uris.
 */
package app.social.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import app.model.MediaItem;
import cas.happy.birthday.photo.frames.R;
import w3.PhotoCollection;

/** Loads the photos the app saved (Pictures/<directory>) from the media store. */
public class CollectionLoader {
    /** One collection of the saved photos, newest first; an empty list when there are none. */
    public static List<PhotoCollection> loadCollections(Activity activity) {
        List<PhotoCollection> collections = new ArrayList<>();
        String folderName = activity.getString(R.string.directory);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The LIKE pattern matches any DATA path containing "/Pictures/<directory>/" on any
        // storage volume. Rows come newest first by date added, and ties are broken by the higher
        // id.
        try (Cursor cursor = activity.getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + " LIKE ?",
                new String[]{"%/" + Environment.DIRECTORY_PICTURES + "/" + folderName + "/%"},
                MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC")) {
            PhotoCollection collection = new PhotoCollection();
            // A null cursor, returned when the query could not run, gives no photos.
            while (cursor != null && cursor.moveToNext()) {
                collection.getPhotos().add(new MediaItem(ContentUris.withAppendedId(images, cursor.getLong(0)).toString()));
            }
            // An empty collection is not added, so no photos means an empty list.
            if (!collection.getPhotos().isEmpty()) {
                collections.add(collection);
            }
        }
        return collections;
    }
}
