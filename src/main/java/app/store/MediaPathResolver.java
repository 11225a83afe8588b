/*
 * Maps a uri to a file path, directly for file uris and through the content resolver for all
 * others.
 */
package app.store;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The file behind a media uri. */
public class MediaPathResolver {
    /** The path of a file uri, or the media store's data column of a content uri; null if unknown. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A provider without a DATA column, or a bad uri, throws; the catch turns that into null.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // A query that returns no rows also yields null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // not a media store uri
        }
        return null;
    }
}
