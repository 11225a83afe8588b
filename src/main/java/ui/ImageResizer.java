/*
 * Decodes the file through BitmapLoader with maxSize as the bound, then writes the decoded bitmap
 * back over the same file as JPEG at quality 95.
 */
package ui;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import imaging.BitmapLoader;

/** Downscales a photo file in place so its longer side is at most maxSize. */
public class ImageResizer {
    /** Returns the file, or null when it holds no readable image or cannot be rewritten. */
    public static File resize(File file, int maxSize) {
        Bitmap bitmap = BitmapLoader.decodeFile(file.getPath(), 0, maxSize);
        if (bitmap == null) {
            return null;
        }
        // Opening the stream truncates the original file, so after an IOException here the file
        // may be left empty or partly written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
