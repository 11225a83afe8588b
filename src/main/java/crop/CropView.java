/*
 * Draws a bitmap scaled to fit the view, dims everything outside a crop rectangle, and lets one
 * finger resize or move that rectangle. The rectangle is kept in bitmap pixels. onSizeChanged sets
 * scale and the on-screen image rectangle, and onDraw and onTouchEvent both convert through those
 * two values, so touches map correctly only after the view has been sized. setMode resets the
 * rectangle for a ratio, and dragCorner keeps that ratio while a corner moves.
 */
package crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the bitmap fitted into the view with a crop rectangle, kept in bitmap pixels. Mode 0 is free,
 * modes 1 to 9 keep the width:height ratios of RATIOS and mode 10 the bitmap's own; setting a mode
 * puts the largest centred rectangle of that ratio. A corner drags that corner (opposite corner
 * fixed), a drag inside moves the rectangle; it always stays on the bitmap.
 */
public class CropView extends View {

    /**
     * Indexed by mode: 0 marks free cropping and -1 marks the bitmap's own ratio, which ratio()
     * resolves; a mode outside 0 to 10 throws on lookup.
     */
    static final float[] RATIOS = {0, 1, 2 / 3f, 3 / 2f, 3 / 4f, 4 / 3f, 4 / 5f, 5 / 4f, 9 / 16f, 16 / 9f, -1};
    private final Bitmap bitmap;
    private final int requestedWidth, requestedHeight;
    private final RectF crop = new RectF();
    private final RectF image = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float scale = 1;
    private int mode;
    /**
     * -1 when no drag is running, 0 to 3 for a corner in dragCorner's order, and 4 for a move of
     * the whole rectangle.
     */
    private int handle = -1;
    private float lastX, lastY;
    private final float touchRadius, minSize;

    /** imagePath is read when no bitmap is given; strokeDp is the width of the rectangle's line. */
    public CropView(Context context, String imagePath, int width, int height, Bitmap bitmap, int strokeDp) {
        super(context);
        this.bitmap = bitmap != null ? bitmap : BitmapFactory.decodeFile(imagePath);
        requestedWidth = width;
        requestedHeight = height;
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        paint.setStrokeWidth(strokeDp * density);
        // A bitmap under 32 pixels on a side lowers the floor to that side (20 by 100 gives 20),
        // so a dragged corner can still fit on the bitmap.
        minSize = Math.min(32, Math.min(this.bitmap.getWidth(), this.bitmap.getHeight()));
        setMode(0);
    }

    /**
     * Example: a 4000 by 3000 bitmap in mode 1 has w/h 1.33, above ratio 1, so w becomes 3000 and
     * the rectangle is (500, 0, 3500, 3000); mode 0 covers the whole bitmap.
     */
    public void setMode(int mode) {
        this.mode = mode;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float ratio = ratio();
        if (ratio > 0) {
            if (w / h > ratio) w = h * ratio; else h = w / ratio;
        }
        crop.set((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, (bitmap.getWidth() + w) / 2,
                (bitmap.getHeight() + h) / 2);
        invalidate();
    }

    private float ratio() {
        float r = RATIOS[mode];
        return r < 0 ? bitmap.getWidth() / (float) bitmap.getHeight() : r;
    }

    public int getLeftPos() {
        return Math.round(crop.left);
    }

    public int getTopPos() {
        return Math.round(crop.top);
    }

    public int getRightPos() {
        return Math.round(crop.right);
    }

    public int getBottomPos() {
        return Math.round(crop.bottom);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(resolveSize(requestedWidth, widthSpec), resolveSize(requestedHeight, heightSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // The image is inset by the touch radius so corner handles on the bitmap's edge stay
        // reachable. Example: a 1080 by 1080 view at density 3 has pad 72, so a 4000 by 3000
        // bitmap gets scale 0.234 and the image rectangle (72, 189, 1008, 891).
        float pad = touchRadius;
        scale = Math.min((w - 2 * pad) / bitmap.getWidth(), (h - 2 * pad) / bitmap.getHeight());
        float bw = bitmap.getWidth() * scale, bh = bitmap.getHeight() * scale;
        image.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, image, paint);
        RectF r = new RectF(image.left + crop.left * scale, image.top + crop.top * scale,
                image.left + crop.right * scale, image.top + crop.bottom * scale);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four bands dim the image outside the crop: top and bottom span the full width and the
        // side bands only the crop's height, so no area is darkened twice.
        canvas.drawRect(image.left, image.top, image.right, r.top, paint);
        canvas.drawRect(image.left, r.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, image.right, r.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(r, paint);
        paint.setColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pointer position in bitmap pixels.
        float x = (event.getX() - image.left) / scale, y = (event.getY() - image.top) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = {crop.left, crop.top, crop.right, crop.top, crop.right, crop.bottom, crop.left, crop.bottom};
                handle = -1;
                for (int i = 0; i < 4; i++) {
                    // The distance is in bitmap pixels, so multiplying by scale compares it in
                    // view pixels; when several corners are in reach, the highest index wins.
                    if (Math.hypot(c[2 * i] - x, c[2 * i + 1] - y) * scale <= touchRadius) handle = i;
                }
                if (handle < 0 && crop.contains(x, y)) handle = 4;
                break;
            case MotionEvent.ACTION_MOVE:
                if (handle == 4) {
                    // The step is clamped so the rectangle stays on the bitmap; with left at 10, a
                    // step of -30 becomes -10.
                    float dx = Math.max(-crop.left, Math.min(x - lastX, bitmap.getWidth() - crop.right));
                    float dy = Math.max(-crop.top, Math.min(y - lastY, bitmap.getHeight() - crop.bottom));
                    crop.offset(dx, dy);
                } else if (handle >= 0) {
                    dragCorner(x, y);
                }
                invalidate();
                break;
            default:
                // Up, cancel and every other action, including a second finger going down, end the
                // drag.
                handle = -1;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Corners: 0 top left, 1 top right, 2 bottom right, 3 bottom left. */
    private void dragCorner(float x, float y) {
        // The corner opposite the dragged one stays fixed; roomW and roomH are the space from it
        // to the bitmap edge on the dragged side, which caps the new size while minSize sets its
        // floor.
        boolean left = handle == 0 || handle == 3, top = handle == 0 || handle == 1;
        float ax = left ? crop.right : crop.left, ay = top ? crop.bottom : crop.top;
        float roomW = left ? ax : bitmap.getWidth() - ax, roomH = top ? ay : bitmap.getHeight() - ay;
        float w = Math.min(roomW, Math.max(minSize, left ? ax - x : x - ax));
        float h = Math.min(roomH, Math.max(minSize, top ? ay - y : y - ay));
        // With a ratio, the pointer's y is ignored: the width is cut so that the derived height
        // fits roomH. Example: with ratio 1 and anchor (3000, 2000), dragging the top left corner
        // to (1000, 1500) gives w 2000, h 2000 and the rectangle (1000, 0, 3000, 2000).
        if (mode != 0) {
            float ratio = ratio();
            w = Math.min(w, roomH * ratio);
            h = w / ratio;
        }
        crop.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
    }
}
