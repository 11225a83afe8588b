/*
 * Wraps BitmapFactory, ExifInterface and the media store. decodeFile and decodeUri both feed
 * decode through a Source that can be opened twice, once for bounds and once for pixels; callers
 * pass the rotation from getOrientation as orientation. saveBitmap inserts a media store entry and
 * then writes the compressed bitmap into it.
 */
package imaging;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads images (scaled to a maximum size and turned upright), saves them to the gallery folder,
 * and opens the system's photo picker.
 */
public class BitmapLoader {
    /**
     * Opens a fresh stream on each call, since the bounds pass consumes the first one.
     */
    private interface Source {
        InputStream open() throws IOException;
    }

    /** Opens the system's photo picker; the picked uri returns to onActivityResult with requestCode. */
    public static void shareFile(Activity activity, int requestCode, String providerAuthority) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(pick, requestCode);
    }

    /** The picked image as a uri string, which decodeUri opens again. */
    public static String getPath(Intent data) {
        // Expects a result intent that carries a uri; the string keeps the scheme that decodeUri
        // checks.
        return data.getData().toString();
    }

    /** The EXIF rotation of the image in degrees, 0 when it cannot be read. */
    public static int getOrientation(Context context, Uri uri) {
        // Any exception, such as a missing file or a null stream, yields 0.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return new ExifInterface(in).getRotationDegrees();
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap decodeFile(final String path, int orientation, int maxSize) {
        return decode(() -> new FileInputStream(path), orientation, maxSize);
    }

    /** A uri with no scheme, or a file: uri, is read as that file; any other through the content resolver. */
    public static Bitmap decodeUri(final Context context, final Uri uri, int orientation, int maxSize) {
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return decodeFile(uri.getPath(), orientation, maxSize);
        }
        return decode(() -> context.getContentResolver().openInputStream(uri), orientation, maxSize);
    }

    /** Decodes with the largest power-of-two subsampling that keeps maxSize, then scales and rotates. */
    private static Bitmap decode(Source source, int orientation, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = source.open()) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // A failed bounds pass leaves no positive size, so null is returned before any pixel
            // decode.
            int longer = Math.max(options.outWidth, options.outHeight);
            if (longer <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Example with a 3000-pixel side and maxSize 1000: 1500 ≥ 1000 gives sample 2, then
            // 750 stops the loop, so the decoded side is 1500 and the scale below brings it to
            // 1000. The decoded side stays under twice maxSize.
            while (longer / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = source.open()) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            // With no downscaling and a whole number of turns (0, 360, -360), the decoded bitmap
            // is returned as it is.
            if (scale == 1f && orientation % 360 == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(orientation);
            // Scale is applied, then rotation; createBitmap sizes the result to the transformed
            // bounds and filters while scaling.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Adds the image to the media store as Pictures/dir/fileName and writes it there. Returns its
     * media store uri, or null when it cannot be stored.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, String fileName, String dir, boolean png) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, png ? "image/png" : "image/jpeg");
        // From Android 10 the store places the file under RELATIVE_PATH, with dir appended to the
        // Pictures name and no separator added here; earlier versions need the folder created and
        // the full path put in DATA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + dir);
        } else {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dir);
            folder.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(folder, fileName).getAbsolutePath());
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // Quality 95 applies to JPEG; PNG ignores it.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
            return uri;
        } catch (IOException e) {
            // A failed write removes the inserted entry, so no empty image is left in the store.
            resolver.delete(uri, null, null);
            return null;
        }
    }
}
