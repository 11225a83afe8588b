/*
 * Both loaders decode twice through BitmapFactory: a bounds-only pass fills the options' size,
 * sampleSize picks the subsampling, and the second pass decodes the pixels.
 */
package loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes sticker bitmaps from a drawable resource or a file. maxSize bounds the longer side by
 * power-of-two sampling; -1 decodes at full size. Returns null when nothing can be decoded.
 */
public class StickerLoader {

    public static Bitmap loadFromResources(Resources res, int resId, int maxSize) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, o);
        o.inSampleSize = sampleSize(o, maxSize);
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, o);
    }

    public static Bitmap loadFromFile(String path, int maxSize) {
        // A null path returns null before any file access.
        if (path == null) return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decode(path, o);
        o.inSampleSize = sampleSize(o, maxSize);
        o.inJustDecodeBounds = false;
        return decode(path, o);
    }

    /**
     * An IOException on open or close yields null; the stream is closed either way.
     */
    private static Bitmap decode(String path, BitmapFactory.Options o) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, o);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Doubles until the longer side divided by sample fits maxSize: a side of 1000 with maxSize
     * 300 goes to 2 (500), then 4 (250). A maxSize of 0 or below keeps 1.
     */
    static int sampleSize(BitmapFactory.Options o, int maxSize) {
        int sample = 1;
        while (maxSize > 0 && Math.max(o.outWidth, o.outHeight) / sample > maxSize) sample *= 2;
        return sample;
    }
}
