/*
 * install keeps the FakeMediaProvider in a static field and registers this provider under the same
 * authority; every call then passes through here. Uris with a "file" segment go to the images
 * table, and a delete selects matching rows, removes each by id and deletes its file.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Test-host stand-in for the device's media store. Robolectric's own (FakeMediaProvider) has no
 * files table and deletes only by id; a device's deletes rows of a files uri by any selection and
 * removes their files. This passes everything to Robolectric's store and adds that. install()
 * registers it for a test or a start.
 */
public class DeviceMediaStore extends ContentProvider {
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Static because Robolectric creates this provider itself; install must set it before any call
     * reaches the forwarding methods.
     */
    private static ContentProvider store;

    public static void install() {
        store = Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /** The files table holds the images. */
    private static Uri images(Uri uri) {
        // For example, a uri ending in external/file/5 becomes the images uri with the id dropped,
        // so only the selection picks rows.
        return uri.getPathSegments().contains("file") ? IMAGES : uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return store.query(images(uri), projection, selection, args, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return store.insert(images(uri), values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Counts only rows that store removes; a file that fails to delete is neither counted nor
        // reported.
        int deleted = 0;
        // Calls this class's query, so a files uri is redirected before the selection runs.
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA},
                selection, args, null)) {
            while (cursor.moveToNext()) {
                deleted += store.delete(ContentUris.withAppendedId(IMAGES, cursor.getLong(0)), null, null);
                new File(cursor.getString(1)).delete();
            }
        }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return store.update(images(uri), values, selection, args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // openFile and getType pass the uri unchanged, with no files-table redirection.
        return store.openFile(uri, mode);
    }

    @Override
    public String getType(Uri uri) {
        return store.getType(uri);
    }
}
