/*
 * Blurs a bitmap in software. The source is scaled to the requested size and copied as mutable
 * ARGB_8888, and the pixels are read into an int array. Then two rounds of a row pass followed by
 * a column pass run through boxPass, and the result is written back.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur, run twice over rows and columns (close to a Gaussian). A radius of 0 or less returns an
 * unblurred copy.
 */
public class BlurProcessor {

    public static Bitmap blur(Context context, Bitmap source, BlurParams params) {
        // Math.max keeps both sides at least 1, since createScaledBitmap cannot make an empty
        // bitmap; the copy makes the result mutable so setPixels can write to it.
        Bitmap out = Bitmap.createScaledBitmap(source, Math.max(1, params.width), Math.max(1, params.height), true)
                .copy(Bitmap.Config.ARGB_8888, true);
        int r = params.radius;
        if (r <= 0) return out;
        int w = out.getWidth(), h = out.getHeight();
        int[] px = new int[w * h];
        int[] tmp = new int[w * h];
        out.getPixels(px, 0, w, 0, 0, w, h);
        // Each round reads px into tmp along rows, then tmp back into px along columns, so after
        // both rounds the final data is in px.
        for (int pass = 0; pass < 2; pass++) {
            boxPass(px, tmp, w, h, r, 1, w);   // rows
            boxPass(tmp, px, h, w, r, w, 1);   // columns
        }
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel with r neighbours on each side along one axis (edges repeat). len pixels
     * per line, lines lines; step is the distance between neighbours, lineStep between lines.
     */
    static void boxPass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        // A sliding sum is kept per channel: the first loop fills the window around index 0, then
        // each step outputs sum/div (integer division, rounded down) and moves the window by one.
        // With r=1 and a line of blue values 0, 30, 90, the sums are 0+0+30=30, then 120, then
        // 210, giving 10, 40, 70.
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[base + clamp(i, len) * step];
                // >>> 24 gives alpha as 0..255 without sign extension; each channel sum is at most
                // 255*(2r+1), so it fits in an int for any radius the bitmap can hold.
                a += c >>> 24; red += (c >> 16) & 255; g += (c >> 8) & 255; b += c & 255;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div);
                int cOut = in[base + clamp(i - r, len) * step];
                int cIn = in[base + clamp(i + r + 1, len) * step];
                a += (cIn >>> 24) - (cOut >>> 24);
                red += ((cIn >> 16) & 255) - ((cOut >> 16) & 255);
                g += ((cIn >> 8) & 255) - ((cOut >> 8) & 255);
                b += (cIn & 255) - (cOut & 255);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
