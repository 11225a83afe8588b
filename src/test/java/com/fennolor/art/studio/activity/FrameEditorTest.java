/*
 * Drives FrameEditorActivity end to end under Robolectric with native graphics. Each test writes a
 * synthetic photo to the cache, starts the editor with launch extras, then clicks, touches and
 * drags its views and checks bitmaps, matrices and the page shown by pageFlipper. The helpers
 * build MotionEvents by hand, advance the paused main looper 100 ms after each action, and poll
 * work that finishes off the main thread with waitFor. Downloaded packs are simulated by PNGs plus
 * a ".dat" marker in the folder ScreenUtils returns, and the static ProductCatalog.catalogue is
 * cleared after every test. The last two tests call CropView and BlurProcessor directly, without
 * the activity.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.fennolor.art.studio.sticker.Sticker;
import com.fennolor.art.studio.sticker.StickerView;
import com.fennolor.art.studio.textsticker.TextStickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.store.ProductCatalog;
import app.store.ScreenUtils;
import cas.happy.birthday.photo.frames.R;
import shop.ShopPack;

/**
 * The editor as MainActivity starts it (its extras), one test per job, on a 600x400 blue photo with a
 * white square in the middle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditorTest {
    /**
     * The opaque background colour of the test photo; the blur test compares red channels against
     * it.
     */
    static final int BLUE = 0xFF3050A0;
    /**
     * Both fields are replaced on every start call, so a test that starts the editor several times
     * sees only the latest activity.
     */
    ActivityController<FrameEditorActivity> controller;
    FrameEditorActivity a;

    @After
    public void tearDown() {
        // The catalogue is static and outlives a test, so clearing it restores the no-catalogue
        // state that the shop test expects at its first click.
        ProductCatalog.catalogue = null;
    }

    /**
     * The white square spans x 200 to 400 and y 100 to 300, so the middle is white and the edges
     * are blue. The PNG is saved at quality 100, which is lossless, so pixel colours are read back
     * exactly. frameType chooses how the editor opens, as the first test shows: -1 the frame list,
     * -2 page 7, and 0 or more a frame from selectedPackFrame.
     */
    static Bundle extras(int frameType) throws Exception {
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BLUE);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        new Canvas(photo).drawRect(200, 100, 400, 300, white);
        // The file name is fixed, so each call overwrites the previous photo.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle b = new Bundle();
        b.putString("selectedImagePath", file.getAbsolutePath());
        b.putBoolean("isSession", false);
        b.putInt("MAX_SIZE", 1500);
        b.putBoolean("fromFile", true);
        b.putInt("orientationImage", 0);
        b.putInt("selectedFrameType", frameType);
        return b;
    }

    FrameEditorActivity start(Bundle extras) {
        // setup() takes the activity through create, start, resume and visible, and idle() then
        // runs the work it posted.
        controller = Robolectric.buildActivity(FrameEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class).putExtras(extras)).setup();
        idle();
        return a = controller.get();
    }

    static void idle() {
        // Advances the paused looper's clock by 100 ms and runs everything due by then, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of looper time plus a 10 ms real sleep, about 3 s of wall time, let
        // background threads finish and post results; the final assertion fails the test if the
        // condition never came true.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    void click(int id) {
        // The id must be in the activity's hierarchy; otherwise findViewById returns null and the
        // click throws.
        a.findViewById(id).performClick();
        idle();
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    static void clickItem(RecyclerView list, int position) {
        // The first idle lets the list lay out its rows, because findViewHolderForAdapterPosition
        // returns null for positions not yet laid out.
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** A touch event on v with one or two pointers at the given x, y pairs. */
    static void touch(View v, int action, float... xy) {
        // Coordinates come in x, y pairs, and a trailing odd value is dropped by the integer
        // division. Pointer ids equal their indices, so callers encode the second pointer of
        // POINTER_DOWN and POINTER_UP as (1 << 8).
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, both precisions are 1 and the remaining fields
        // are 0.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void drag(View v, float x, float y, float dx, float dy) {
        // Two moves make the gesture pass through its midpoint before ending at the full offset
        // dx, dy.
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(v, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Android matrices are 3x3 and row-major: entries 0 and 4 hold the x and y scale (mixed with
     * rotation), and 2 and 5 hold the x and y translation.
     */
    public static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    static void release(SeekBar bar, int progress) {
        // setProgress alone only reports a progress change, so the stop-tracking callback is
        // invoked by hand for controls that act on release.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** A downloaded pack: its folder of PNGs (w x h, green) and the sibling ".dat" that marks it complete. */
    static void pack(String kind, String name, int w, int h, String... files) throws Exception {
        // The tests pass "/f/" for frame packs and "/s/" for sticker packs.
        File dir = ScreenUtils.getFolder(RuntimeEnvironment.getApplication(), kind, name);
        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        for (String file : files) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The marker sits beside the folder, named after the folder's path plus ".dat".
        new File(dir.getPath() + ".dat").createNewFile();
    }

    Fragment fragment(String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    int page() {
        // The tests expect 0 for overlays, 1 for frames, 3 for stickers, 4 for the blender and 7
        // after a -2 start.
        return a.pageFlipper.getDisplayedChild();
    }

    /**
     * Only direct children are checked; views nested deeper are not found.
     */
    public static <T extends View> List<T> childrenOf(ViewGroup parent, Class<T> kind) {
        List<T> children = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (kind.isInstance(parent.getChildAt(i))) children.add(kind.cast(parent.getChildAt(i)));
        }
        return children;
    }

    int countOf(Class<? extends View> kind) {
        return childrenOf(a.stickerContainer, kind).size();
    }

    <T extends View> T first(Class<T> kind) {
        List<T> children = childrenOf(a.stickerContainer, kind);
        // Returns null when the container holds no view of that kind, which lets a test assert
        // that a sticker was deleted.
        return children.isEmpty() ? null : children.get(0);
    }

    /** Screen centre of a sticker's content. */
    static float[] centre(com.fennolor.art.studio.textsticker.EditableTextSticker s, float x, float y) {
        // Maps a point in the sticker's own content through its current matrix to view
        // coordinates; for a 96 px sticker, (48, 48) is its centre and (0, 0) its top-left corner.
        float[] p = {x, y};
        s.getData().getCurrentMatrix().mapPoints(p);
        return p;
    }

    @Test
    public void opensWithEachStartTheCallersGive() throws Exception {
        start(extras(-1));
        // Started with -1, the editor shows the frame list and no frame is selected.
        assertEquals(1, page());
        assertEquals(-1, a.selectedIndex);

        start(extras(-2));
        assertEquals(7, page());
        // -2 opens page 7 with the transparent-photo row hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ll_frame_transparent_photo).getVisibility());

        Bundle b = extras(0);
        b.putString("selectedPackFrame", "_default_frame");
        b.putInt("selectedFrameRes", 2);
        start(b);
        assertEquals(1, page());
        // Built-in frame 2 gives a 300 px high overlay, and its frame bitmap is black at (120,
        // 150).
        assertEquals(300, a.overlayBitmap.getHeight());
        assertEquals(Color.BLACK, a.frameBitmap.getPixel(120, 150));

        pack("/f/", "Party", 50, 60, "a.png");
        b = extras(2);
        b.putString("selectedPackFrame", "Party");
        start(b);
        // A downloaded frame pack's overlay takes the height of its 60 px pack image.
        assertEquals(60, a.overlayBitmap.getHeight());

        b = extras(-1);
        b.putString("selectedSticker", "_default_overlay");
        b.putInt("selectedStickerPos", 1);
        start(b);
        assertEquals(0, page());
        // The overlay is rendered after start, so the test polls until editedBitmap exists.
        waitFor(() -> a.editedBitmap != null);

        b = extras(-1);
        b.putString("selectedSticker", "Classic");
        start(b);
        assertEquals(3, page());
        // Classic is tab 1 here, but tab 2 in the sticker test, where the downloaded Balloons pack
        // comes first.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vpg_fragment_sticker_frame)).getCurrentItem());
    }

    @Test
    public void framesMaskThePhotoWhichMovesInsideAndFades() throws Exception {
        start(extras(-1));
        clickItem(a.findViewById(R.id.recyclerView_pattern), 1);
        // Picking item 1 selects frame index 1, and the frame bitmap is as wide as the overlay.
        assertEquals(1, a.selectedIndex);
        assertEquals(a.overlayBitmap.getWidth(), a.frameBitmap.getWidth());
        assertEquals(Color.BLACK, a.frameBitmap.getPixel(120, 120));

        float[] before = values(a.photoMatrix);
        float x = a.canvasView.imageBounds.centerX(), y = a.canvasView.imageBounds.centerY();
        drag(a.canvasView, x, y, 20, 10);
        // A drag of (20, 10) view pixels moves translation entries 2 and 5 by the same amounts,
        // within half a pixel.
        assertEquals(before[2] + 20, values(a.photoMatrix)[2], 0.5);
        assertEquals(before[5] + 10, values(a.photoMatrix)[5], 0.5);

        // Two fingers turned by 30 degrees turn the photo by 30 degrees; no right angle is near.
        touch(a.canvasView, MotionEvent.ACTION_DOWN, x - 50, y);
        touch(a.canvasView, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), x - 50, y, x + 50, y);
        touch(a.canvasView, MotionEvent.ACTION_MOVE, x - 43.3f, y - 25, x + 43.3f, y + 25);
        touch(a.canvasView, MotionEvent.ACTION_POINTER_UP | (1 << 8), x - 43.3f, y - 25, x + 43.3f, y + 25);
        assertEquals(-30, a.canvasView.getRotation(a.photoMatrix), 0.01);
        // 30 degrees is far from any right angle, so no snap guide is shown.
        assertFalse(a.canvasView.guideVisible);

        click(R.id.button_pip_blender);
        assertEquals(4, page());
        ((SeekBar) a.findViewById(R.id.skb_pip_foreground)).setProgress(100);
        ((SeekBar) a.findViewById(R.id.skb_pip_background)).setProgress(60);
        // The blender sliders set the frame and overlay paint alphas directly from their progress;
        // no release is needed.
        assertEquals(100, a.canvasView.framePaint.getAlpha());
        assertEquals(60, a.canvasView.overlayPaint.getAlpha());
    }

    @Test
    public void rotationSnapsToRightAnglesWithGuides() throws Exception {
        Bundle b = extras(0);
        b.putString("selectedPackFrame", "_default_frame");
        start(b);
        float x = a.canvasView.imageBounds.centerX(), y = a.canvasView.imageBounds.centerY();
        // 88 degrees clockwise snaps to 90 clockwise (matrix angle -90), 178 snaps to 180.
        for (float[] turn : new float[][]{{88, -90}, {178, 180}}) {
            a.canvasView.applyTransform(0);
            double r = Math.toRadians(turn[0]);
            // The end point of a 50 px half-span turned by turn[0]; for 88 degrees dx is about 1.7
            // and dy about 50.
            float dx = (float) (50 * Math.cos(r)), dy = (float) (50 * Math.sin(r));
            touch(a.canvasView, MotionEvent.ACTION_DOWN, x - 50, y);
            touch(a.canvasView, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), x - 50, y, x + 50, y);
            touch(a.canvasView, MotionEvent.ACTION_MOVE, x - dx, y - dy, x + dx, y + dy);
            // A 180 degree angle may be reported with either sign, so the magnitude takes the sign
            // of the expectation; for 88 degrees, 90 times -1 gives -90.
            assertEquals(turn[1], Math.abs(a.canvasView.getRotation(a.photoMatrix)) * Math.signum(turn[1]), 0.01);
            // The guide is checked while both fingers are still down.
            assertTrue(a.canvasView.guideVisible);
            touch(a.canvasView, MotionEvent.ACTION_POINTER_UP | (1 << 8), x - dx, y - dy, x + dx, y + dy);
            // Both pointers are lifted so the next round begins a new gesture.
            touch(a.canvasView, MotionEvent.ACTION_UP, x - dx, y - dy);
        }
    }

    @Test
    public void overlaysAndAdjustmentsBlendOntoThePhoto() throws Exception {
        start(extras(-2));
        click(R.id.button_frame_overlay);
        assertEquals(0, page());
        // (300, 380) is blue at the bottom centre, outside the white square, and serves as the
        // unchanged reference.
        int plain = a.originalBitmap.getPixel(300, 380);
        clickItem(a.findViewById(R.id.rcv_frame_overlay_list), 1);
        // The overlay is blended off the main thread, so the test polls until that pixel changes.
        waitFor(() -> a.editedBitmap != null && a.editedBitmap.getPixel(300, 380) != plain);
        // The opacity slider at 0 leaves the photo as it was.
        release(a.findViewById(R.id.skb_frame_overlay_transparent), 0);
        waitFor(() -> a.editedBitmap.getPixel(300, 380) == plain);

        click(R.id.button_pip_adj);
        Fragment effects = fragment("FULL_FRAGMENT");
        assertTrue(effects.isVisible());
        View panel = effects.getView();
        ImageView preview = panel.findViewById(R.id.img_full_effect_preview);
        // The preview first shows the original bitmap; the wait ends once the effects panel has
        // drawn its own preview.
        waitFor(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap() != a.originalBitmap);
        click(panel, R.id.button_texture);
        RecyclerView textures = panel.findViewById(R.id.texture_RecyclerView);
        clickItem(textures, 1);
        waitFor(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(300, 380) != plain);
        // Item 3 is above the free limit: nothing changes.
        clickItem(textures, 3);
        // After the locked item is clicked, the filter fragment's texture index stays 1.
        assertEquals(1, ((app.filter.FilterFragment) effects.getChildFragmentManager().getFragments().get(0)).params.textureIndex);
        Bitmap before = a.editedBitmap;
        click(panel, R.id.btn_full_effect_apply);
        // Apply replaces editedBitmap with a new bitmap, changes the reference pixel and hides the
        // panel.
        assertNotEquals(before, a.editedBitmap);
        assertNotEquals(plain, a.editedBitmap.getPixel(300, 380));
        assertFalse(effects.isVisible());
    }

    @Test
    public void pickedStickerIsPlacedMovedScaledErasedFadedAndDeleted() throws Exception {
        // A downloaded two-image 96x96 pack; it appears as the first tab, before the built-in
        // Shapes and Classic.
        pack("/s/", "Balloons", 96, 96, "a.png", "b.png");
        start(extras(-2));
        click(R.id.button_pip_sticker);
        assertEquals(3, page());
        app.filter.StickerFrameFragment tab = (app.filter.StickerFrameFragment) fragment("ShopFragmentTab");
        androidx.viewpager.widget.PagerAdapter pages = ((ViewPager) a.findViewById(R.id.vpg_fragment_sticker_frame)).getAdapter();
        assertEquals("Balloons Shapes Classic", pages.getPageTitle(0) + " " + pages.getPageTitle(1) + " " + pages.getPageTitle(2));
        // The pager's items load asynchronously, so the test waits until page 0, item 0 exists.
        waitFor(() -> tab.getItemView(0, 0) != null);
        tab.getItemView(0, 0).performClick();
        idle();
        StickerView sticker = first(StickerView.class);
        assertTrue(sticker.filePath.endsWith("Balloons/a.png"));

        float[] c = centre(sticker, 48, 48);
        drag(sticker, c[0], c[1], 30, 20);
        // A drag from the centre moves the content's centre by the same 30 px.
        assertEquals(c[0] + 30, centre(sticker, 48, 48)[0], 0.5);
        float[] corner = centre(sticker, 96, 96);
        float scale = values(sticker.getStickerData().getMatrix())[0];
        drag(sticker, corner[0], corner[1], 20, 20);
        // A drag started at content corner (96, 96) raises the x scale entry instead of moving the
        // sticker.
        assertTrue(values(sticker.getStickerData().getMatrix())[0] > scale);

        c = centre(sticker, 48, 48);
        tap(sticker, c[0], c[1]);
        // A tap on the sticker shows the edit bar.
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_sticker_edit).getVisibility());
        click(R.id.btn_sticker_transparent);
        ((SeekBar) a.findViewById(R.id.seekbar_sticker_opacity)).setProgress(100);
        // The opacity slider's progress becomes the bitmap alpha unchanged, here 100.
        assertEquals(100, sticker.getBitmapAlpha());
        click(R.id.btn_transparent_sticker_done);

        click(R.id.btn_sticker_eraser);
        click(R.id.btn_sticker_eraser_size);
        // The eraser size dialog is confirmed with its positive button before erasing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        View eraser = ((android.view.ViewGroup) a.findViewById(R.id.fl_eraser_sticker)).getChildAt(0);
        // A 10 px stroke through the sticker's centre enables undo and, once done, leaves pixel
        // (48, 48) fully transparent while the opacity set earlier stays 100.
        drag(eraser, c[0] - 5, c[1], 10, 0);
        assertTrue(a.findViewById(R.id.btn_eraser_undo).isEnabled());
        click(R.id.btn_eraser_sticker_done);
        assertEquals(0, Color.alpha(sticker.stickerBitmap.getPixel(48, 48)));
        assertEquals(100, sticker.getBitmapAlpha());

        float[] remove = centre(sticker, 0, 0);
        // ACTION_DOWN alone at content (0, 0) removes the sticker and hides the edit bar.
        touch(sticker, MotionEvent.ACTION_DOWN, remove[0], remove[1]);
        assertNull(first(StickerView.class));
        assertEquals(View.GONE, a.findViewById(R.id.fl_sticker_edit).getVisibility());
    }

    @Test
    public void textEditorAddsEditsAndMovesText() throws Exception {
        start(extras(-2));
        click(R.id.button_pip_text);
        View editor = fragment("text_editor").getView();
        ((EditText) editor.findViewById(R.id.edt_text_editor)).setText("Hello");
        click(editor, R.id.btn_text_editor_done);
        // Done removes the editor fragment and adds a text sticker holding the typed text.
        assertNull(fragment("text_editor"));
        TextStickerView text = first(TextStickerView.class);
        assertEquals("Hello", text.getTextData().text);

        // The point lies 5 px above the text's y position, in content coordinates, inside the
        // text.
        float[] c = centre(text, 160, text.getTextData().y - 5);
        tap(text, c[0], c[1]);
        // A second tap reopens the editor prefilled with the sticker's text.
        tap(text, c[0], c[1]);
        editor = fragment("text_editor").getView();
        EditText field = editor.findViewById(R.id.edt_text_editor);
        assertEquals("Hello", field.getText().toString());
        field.setText("Bye");
        click(editor, R.id.btn_text_editor_done);
        // Editing changes the existing sticker; no second text view is added.
        assertEquals(1, countOf(TextStickerView.class));
        assertEquals("Bye", text.getTextData().text);

        drag(text, c[0], c[1], 0, 40);
        // The text starts with a y translation of 0, so a 40 px drag leaves entry 5 at 40.
        assertEquals(40, values(text.getTextData().getMatrix())[5], 0.5);
    }

    @Test
    public void cropBlurRotateFlipAndReset() throws Exception {
        start(extras(-2));
        click(R.id.button_pip_crop);
        View crop = fragment("crop_fragment").getView();
        // The preset behind button2 crops the 600x400 photo to 400x400, and applying it closes the
        // crop fragment.
        click(crop, R.id.button2);
        click(crop, R.id.button_apply_action);
        assertEquals(400, a.originalBitmap.getWidth());
        assertEquals(400, a.originalBitmap.getHeight());
        assertNull(fragment("crop_fragment"));

        click(R.id.button_pip_blur);
        View blur = fragment("blur_fragment").getView();
        // The radius takes effect on release.
        release(blur.findViewById(R.id.skb_blur_radius), 6);
        click(blur, R.id.btn_blur_apply);
        int edge = a.originalBitmap.getPixel(100, 200);
        // (100, 200) lies on the white square's left edge in the cropped photo, so blurring leaves
        // its red value strictly between the blue's and 255.
        assertTrue(Color.red(edge) > Color.red(BLUE) && Color.red(edge) < 255);
        assertNull(fragment("blur_fragment"));

        // The matrix before any layout tool; the flips and the centre button are compared against
        // it.
        float[] reset = values(a.photoMatrix);
        click(R.id.button_pip_layout);
        click(R.id.button_straighten_rotate_left);
        // Rotate left gives +90, and rotate right then undoes it.
        assertEquals(90, a.canvasView.getRotation(a.photoMatrix), 0.01);
        click(R.id.button_straighten_rotate_right);
        click(R.id.button_straighten_flip_horizontal);
        // A horizontal flip negates scale entry 0, and a vertical flip negates entry 4.
        assertEquals(-reset[0], values(a.photoMatrix)[0], 0.001);
        click(R.id.button_straighten_flip_vertical);
        assertEquals(-reset[4], values(a.photoMatrix)[4], 0.001);
        click(R.id.nocrop_center);
        // nocrop_center restores both scale entries to their earlier values.
        assertEquals(reset[0], values(a.photoMatrix)[0], 0.001);
        assertEquals(reset[4], values(a.photoMatrix)[4], 0.001);
    }

    @Test
    public void savedImageShowsFrameStickerAndTextThenDiscardAndBack() throws Exception {
        Bundle b = extras(0);
        b.putString("selectedPackFrame", "_default_frame");
        start(b);
        // A built-in sticker is added directly through the selection callback.
        a.onStickerSelected(new Sticker(R.drawable.sticker_default_1), 0);
        StickerView sticker = first(StickerView.class);
        float[] c = centre(sticker, 48, 48);
        // Moved down 60 px, and at is its new on-screen centre.
        drag(sticker, c[0], c[1], 0, 60);
        float[] at = centre(sticker, 48, 48);
        click(R.id.button_pip_text);
        View editor = fragment("text_editor").getView();
        ((EditText) editor.findViewById(R.id.edt_text_editor)).setText("HELLO");
        click(editor, R.id.btn_text_editor_done);
        TextStickerView text = first(TextStickerView.class);

        click(R.id.button_save_pip_image);
        // The save finishes asynchronously, so the test polls until an activity start is queued.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent saved = shadowOf(a).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), saved.getComponent().getClassName());
        Bitmap out;
        try (java.io.InputStream in = a.getContentResolver().openInputStream(Uri.parse(saved.getStringExtra("imagePath")))) {
            out = BitmapFactory.decodeStream(in);
        }
        // Screen to file: the frame's on-screen rectangle fills the file.
        float s = out.getWidth() / a.canvasView.imageBounds.width();
        float ox = a.canvasView.imageBounds.left, oy = a.canvasView.imageBounds.top;
        // Row 5 at the middle must show the frame's colour, and the sticker's moved centre must
        // show the sticker's colour.
        assertColor(0xFFE53935, out.getPixel(out.getWidth() / 2, 5));
        assertColor(0xFFEC407A, out.getPixel((int) ((at[0] - ox) * s), (int) ((at[1] - oy) * s)));
        // The text's dark outline crosses its middle row; the photo there is white.
        int dark = 0;
        // Scans screen x from 100 to 219 along a row 10 px above the text's y and counts
        // near-black pixels, whose channels are all below 60.
        for (float x = 100; x < 220; x++) {
            int p = out.getPixel((int) ((x - ox) * s), (int) ((text.getTextData().y - 10 - oy) * s));
            if (Color.red(p) < 60 && Color.green(p) < 60 && Color.blue(p) < 60) dark++;
        }
        assertTrue(dark > 0);

        click(R.id.button_pip);
        assertEquals(1, page());
        // From page 1, back returns to page 7 instead of finishing.
        a.onBackPressed();
        assertEquals(7, page());
        assertFalse(a.isFinishing());
        click(R.id.button_cancel_pip_image);
        // Cancel asks for confirmation, and only the positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    static void assertColor(int expected, int actual) {
        // Each channel may differ by up to 23 to absorb saving and scaling; the failure message is
        // the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    @Test
    public void shopButtonsNeedTheCatalogueAndApplyTheChosenPack() throws Exception {
        start(extras(-1));
        click(R.id.button_collage_pattern_download);
        // Without a catalogue, the shop button shows a connection-error toast and starts nothing.
        assertEquals(a.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Even an empty catalogue lets the frame shop open for a result.
        ProductCatalog.catalogue = new ShopPack(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        click(R.id.button_collage_pattern_download);
        Intent shop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(shop.getBooleanExtra("is_frame_shop", false));
        pack("/f/", "Party", 50, 60, "a.png");
        // The returned pack name is applied as the frame, so the overlay takes its 60 px height.
        shadowOf(a).receiveResult(shop, Activity.RESULT_OK,
                new Intent().putExtra("is_download_completed", true).putExtra("is_use_sticker", "Party"));
        assertEquals(60, a.overlayBitmap.getHeight());

        click(R.id.button_pip_sticker);
        click(R.id.rlt_fragment_sticker_shop);
        shop = shadowOf(a).getNextStartedActivityForResult().intent;
        // The sticker shop is opened with is_frame_shop false.
        assertFalse(shop.getBooleanExtra("is_frame_shop", true));
        shadowOf(a).receiveResult(shop, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", "Classic"));
        idle();
        // The returned Classic name selects tab 1.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vpg_fragment_sticker_frame)).getCurrentItem());
    }

    @Test
    public void premiumSkipsTheBannerAndUnlocksTexturesPastTheFreeLimit() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class).putExtras(extras(-2));
        // The activity is only created, not set up, and already holds one sponsored view.
        android.view.ViewGroup banner = Robolectric.buildActivity(FrameEditorActivity.class, intent).create().get()
                .findViewById(R.id.ll_frame_sponsored);
        assertEquals(1, banner.getChildCount());
        // After the reported purchase is processed, a newly started editor shows no banner.
        BillingClient.testReportPurchase();
        shadowOf(Looper.getMainLooper()).idle();
        start(extras(-2));
        banner = a.findViewById(R.id.ll_frame_sponsored);
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
        click(R.id.button_save_pip_image);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The save intent then asks SaveActivity to show no ads.
        assertFalse(shadowOf(a).getNextStartedActivity().getBooleanExtra("should_show_ads", true));

        // Item 3 of the textures, past the free limit, is applied.
        click(R.id.button_pip_adj);
        Fragment effects = fragment("FULL_FRAGMENT");
        click(effects.getView(), R.id.button_texture);
        clickItem(effects.getView().findViewById(R.id.texture_RecyclerView), 3);
        // With the purchase, texture 3, past the free limit, is accepted.
        assertEquals(3, ((app.filter.FilterFragment) effects.getChildFragmentManager().getFragments().get(0)).params.textureIndex);
    }

    static int[] rect(crop.CropView v) {
        // The crop rectangle in bitmap coordinates, in left, top, right, bottom order.
        return new int[]{v.getLeftPos(), v.getTopPos(), v.getRightPos(), v.getBottomPos()};
    }

    @Test
    public void cropRectKeepsItsRatioInsideTheBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The view is 448x348 for a 400x300 bitmap, leaving 24 px on each side.
        crop.CropView v = new crop.CropView(RuntimeEnvironment.getApplication(), null, 448, 348, bitmap, 1);
        // 24 px of room on each side: the bitmap is shown at scale 1 from (24, 24).
        v.layout(0, 0, 448, 348);
        org.junit.Assert.assertArrayEquals(new int[]{0, 0, 400, 300}, rect(v));
        v.setMode(9);
        // Full width 400 with height 225, which is 400 * 9 / 16, centred vertically: (300 - 225) /
        // 2 = 37.5, giving 38 to 263.
        org.junit.Assert.assertArrayEquals(new int[]{0, 38, 400, 263}, rect(v));
        v.setMode(10);
        org.junit.Assert.assertArrayEquals(new int[]{0, 0, 400, 300}, rect(v));
        v.setMode(1);
        // A 300 px square centred horizontally: 50 to 350.
        org.junit.Assert.assertArrayEquals(new int[]{50, 0, 350, 300}, rect(v));
        // (374, 324) is the rectangle's bottom-right corner, 24 + 350 and 24 + 300; dragging by
        // (-100, -50) leaves a square, so height follows width to give 200x200.
        drag(v, 374, 324, -100, -50);
        org.junit.Assert.assertArrayEquals(new int[]{50, 0, 250, 200}, rect(v));
        // A drag from the new corner far past the bitmap is clamped to 350, 300, so the square
        // stays 300 px and inside the bitmap.
        drag(v, 274, 224, 400, 400);
        org.junit.Assert.assertArrayEquals(new int[]{50, 0, 350, 300}, rect(v));
        // (224, 174) is the rectangle's centre, and a 100 px shift right stops at the bitmap edge:
        // 100 to 400.
        drag(v, 224, 174, 100, 0);
        org.junit.Assert.assertArrayEquals(new int[]{100, 0, 400, 300}, rect(v));
    }

    @Test
    public void blurSmoothsEdgesOnlyWithARadius() {
        Bitmap half = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        half.eraseColor(Color.BLACK);
        // Black on the left 20 columns and white from x = 20, so the edge lies between columns 19
        // and 20.
        for (int x = 20; x < 40; x++) for (int y = 0; y < 20; y++) half.setPixel(x, y, Color.WHITE);
        blur.BlurParams params = new blur.BlurParams();
        params.width = 40;
        params.height = 20;
        Bitmap same = blur.BlurProcessor.blur(RuntimeEnvironment.getApplication(), half, params);
        // With the default radius the result is a new bitmap whose pixels are identical to the
        // input.
        assertTrue(same != half && same.sameAs(half));
        params.radius = 3;
        Bitmap soft = blur.BlurProcessor.blur(RuntimeEnvironment.getApplication(), half, params);
        assertEquals(40, soft.getWidth());
        int edge = Color.red(soft.getPixel(20, 10));
        assertTrue(edge > 0 && edge < 255);
        // Columns 2 and 37 are farther than the radius of 3 from the edge, so they keep pure black
        // and white.
        assertEquals(Color.BLACK, soft.getPixel(2, 10));
        assertEquals(Color.WHITE, soft.getPixel(37, 10));
    }
}
