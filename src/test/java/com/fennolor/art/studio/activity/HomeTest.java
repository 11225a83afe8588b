/*
 * Drives the home screen end to end under Robolectric. Each test seeds shared static state
 * (catalogue, favourites, config, storage permission and media rows), starts MainActivity, taps
 * views, answers the activities it starts, and then checks the intents and views that follow.
 * setUp resets that static state before every test, so one test's catalogue, favourites or config
 * never reaches the next. The helpers wrap the common sequence: start builds and settles the
 * activity, click and clickItem tap and then drain the main looper, and pick answers the photo
 * picker and returns whatever starts next. Order matters in each test: rows and grants come before
 * start, and start comes before any view lookup.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.fennolor.art.studio.collage.CollageArtActivity;
import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.sticker.Sticker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import app.social.ui.FragmentRouter;
import app.store.ProductCatalog;
import cas.happy.birthday.photo.frames.R;
import config.AppConfig;
import data.FavoriteStore;
import imaging.BitmapLoader;
import media.DeviceMediaStore;
import packs.PacksServer;
import shop.ShopPack;

/** The home screen's jobs as a user runs them from the launcher, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * Robolectric's application; the screens under test use its content resolver and permission
     * grants.
     */
    private Application app;
    /**
     * The activity from the latest start call. A test that calls start twice checks only the
     * second instance after that.
     */
    private MainActivity main;
    /**
     * Shadow of main, reassigned together with it. Each read of its started-activity queues
     * consumes one entry, so reads must follow the order in which the screen started things.
     */
    private ShadowActivity shadow;

    /**
     * The static fields reset here outlive any activity instance, so they are cleared before each
     * test rather than inside the tests.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots per process; each test has its own app folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        DeviceMediaStore.install();
        // Any value other than 0 means the catalogue is not awaited. The splash test sets 0 itself
        // to exercise the waiting path.
        ProductCatalog.catalogueState = 1;
        // No catalogue unless a test assigns a ShopPack before start.
        ProductCatalog.catalogue = null;
        // Null favourites and config leave the screen on its defaults. Tests that need either
        // assign it before the screen reads it.
        FavoriteStore.favoriteItems = null;
        AppConfig.config = null;
        AppConfig.currentUser = null;
    }

    /**
     * Builds MainActivity through create, start and resume, then drains the main looper so work
     * posted during startup has run before any assertion.
     */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(main);
        idle();
    }

    /**
     * Runs only what is already queued on the main looper and does not advance the clock. Delayed
     * work needs idleFor, as in the splash and tutorial tests.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works on any activity, including the save and collage screens, and lets the tap's posted
     * work run before returning.
     */
    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out, so it is forced to
     * a fixed 1080 x 1920 first. Without this, findViewHolderForAdapterPosition returns null and
     * the tap fails with a NullPointerException. The same happens for a position outside the
     * laid-out area.
     */
    private static void clickItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Tests that reach a picker call this before start. The denial test leaves the permission
     * ungranted so the request path runs.
     */
    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A photo on the device, in the media store like a camera's. */
    private Uri devicePhoto(int width, int height) throws Exception {
        // The row is inserted first and the JPEG is then written through the returned uri, so the
        // stored image has the requested size. Each call adds one more row to the store that the
        // gallery and collection grids list.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "photo.jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            // A blank bitmap is enough because the tests check only sizes and presence, never
            // pixels.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    /** The next activity started for a result, past the system's permission requests. */
    private ShadowActivity.IntentForResult nextForResult() {
        // Permission requests also arrive as activities started for a result, so they are skipped
        // until a real one, or null, is reached. A test that must answer a request calls
        // answerPermission before this would drop it.
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
            next = shadow.getNextStartedActivityForResult();
        }
        return next;
    }

    /** Answers the picker the home screen opened for requestCode with uri; returns what starts next. */
    private Intent pick(int requestCode, Uri uri) {
        // First asserts that the next start is a GET_CONTENT picker under requestCode, then
        // returns the uri as its result. For example, pick(123, photo) after the edit button
        // yields the FrameEditorActivity intent.
        ShadowActivity.IntentForResult picker = nextForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(requestCode, picker.requestCode);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        ShadowActivity.IntentForResult editor = nextForResult();
        // Checks the for-result queue first and falls back to the plain queue; null means nothing
        // was started.
        return editor != null ? editor.intent : shadow.getNextStartedActivity();
    }

    /**
     * A Sticker built from JSON holding only a name. Status 2 stands for downloaded and 1 for not
     * downloaded. In the pack test the downloaded pack goes to the picker and the other opens the
     * preview.
     */
    private static Sticker pack(String name, boolean downloaded) throws Exception {
        Sticker sticker = new Sticker(new JSONObject().put("name", name), "http://localhost:8765/");
        sticker.setStatus(downloaded ? 2 : 1);
        return sticker;
    }

    /**
     * Reads from the current main, so it is valid only after start.
     */
    private RecyclerView list(int id) {
        return main.findViewById(id);
    }

    @Test
    public void startShowsSplashThenHomeWithTheCataloguePacks() throws Exception {
        // Gives the splash screen's catalogue load something to fetch.
        PacksServer.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls up to 100 times at 50 ms, about five seconds, for the background load to leave
        // state 0. The looper is drained between sleeps so that results posted back can land.
        for (int i = 0; i < 100 && ProductCatalog.catalogueState == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        // Draining current work alone starts nothing, because the hand-off to home is delayed.
        // Only the two-second idleFor below makes it appear.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Home started before the catalogue came waits for the broadcast.
        ProductCatalog.catalogueState = 0;
        main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // With state 0, the sticker list stays hidden until the loaded broadcast arrives.
        assertEquals(View.GONE, list(R.id.rcv_main_sticker_list).getVisibility());
        // Sent to this package only, with is_loaded true, which is the signal the home screen
        // reacts to.
        app.sendBroadcast(new Intent("com.photo.frame.PROCESS_RESPONSE").addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(app.getPackageName()).putExtra("is_loaded", true));
        idle();
        assertEquals(View.VISIBLE, list(R.id.rcv_main_sticker_list).getVisibility());
        // The frame list holds one entry per catalogue frame plus one extra entry. With a single
        // frame, position 1 is that extra entry, which the shop test taps as "more".
        assertEquals(ProductCatalog.catalogue.getFrameList().size() + 1,
                list(R.id.rcv_main_frame_list).getAdapter().getItemCount());
    }

    @Test
    public void tabsSwitchBehindTheConfigAndBackClosesThemThenExitsOnDoubleBack() {
        // The leader board tab depends on this config flag, so it is set before start reads it.
        AppConfig.config = new Config();
        AppConfig.config.leaderBoardActive = true;
        start();
        // Each tab shows its own fragment container and marker. Switching tabs hides the previous
        // one with INVISIBLE, not GONE.
        click(main, R.id.btn_main_feed);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fml_main_feeds_fragment).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.vie_main_feed_selected).getVisibility());
        click(main, R.id.btn_main_leader_board);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fml_main_feeds_fragment).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fml_main_leader_board_fragment).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.vie_main_feed_selected).getVisibility());

        // The first back removes the leader board fragment and returns to home instead of leaving.
        main.onBackPressed();
        idle();
        assertNull(FragmentRouter.findLeaderBoard(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fml_main_leader_board_fragment).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.vie_main_home_selected).getVisibility());
        // From home, one back only arms the exit and the next one finishes. The two presses come
        // straight after each other.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void editButtonPicksAPhotoForTheEditor() throws Exception {
        // The media row exists before start so that the picker answer points at a real photo.
        Uri photo = devicePhoto(40, 30);
        grant();
        start();
        click(main, R.id.rlt_main_edit_btn);
        // 123 is the picker request code for every editor path in these tests.
        Intent editor = pick(123, photo);
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.toString(), editor.getStringExtra("selectedImagePath"));
        // The plain edit button sends -2. Pack frames send 2 and default frames send 0 in the
        // later tests.
        assertEquals(-2, editor.getIntExtra("selectedFrameType", 0));
        // false because the image comes as a content uri; the camera path sends true with a file
        // path.
        assertFalse(editor.getBooleanExtra("fromFile", true));
    }

    /** The user answers the system's permission request. */
    private void answerPermission(int result) {
        // Reads the request straight from the queue, since nextForResult would skip it. The reply
        // carries the names and results extras the platform's permission screen returns, for the
        // storage permission only.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        idle();
    }

    @Test
    public void deniedPermissionStartsNothingAndTheRationaleDialogAsksAgainOrDrops() {
        start();
        // The permission is not granted, so the tap requests it first.
        click(main, R.id.rlt_main_frame_btn);
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertNull(nextForResult());

        // With the rationale flag set, later taps show a dialog in place of the request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        click(main, R.id.rlt_main_frame_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadow.getNextStartedActivityForResult());
        click(main, R.id.rlt_main_frame_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        grant();
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(123, nextForResult().requestCode);
    }

    @Test
    public void cameraPhotoOpensTheEditorUprightAndResized() throws Exception {
        grant();
        start();
        click(main, R.id.rlt_main_camera_btn);
        ShadowActivity.IntentForResult camera = nextForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // 54 is the camera request code. The output uri names a fixed file under the cache's temp
        // folder, served through the file provider.
        assertEquals(54, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://cas.happy.birthday.photo.frames.provider/cache/temp/tmppic209.jpg", output.toString());
        // The camera app writes a 4000 x 3000 photo taken sideways.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The provider's cache/temp path is getCacheDir()/temp, so the same file is opened
        // directly here to add the EXIF tag.
        File photo = new File(app.getCacheDir(), "temp/tmppic209.jpg");
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // The camera returns no data, so the home screen reads the file it passed as EXTRA_OUTPUT.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));
        assertTrue(editor.getBooleanExtra("fromFile", false));
        // EXIF ROTATE_90 arrives in orientationImage as 90 degrees.
        assertEquals(90, editor.getIntExtra("orientationImage", 0));
        // The file is decoded again and its longer side must equal the MAX_SIZE sent, so home
        // rewrote the 4000 x 3000 photo at that size before starting the editor.
        Bitmap resized = BitmapLoader.decodeFile(photo.getPath(), 0, 10000);
        assertEquals(editor.getIntExtra("MAX_SIZE", 0), Math.max(resized.getWidth(), resized.getHeight()));
    }

    @Test
    public void instantSharePicksAPhotoAndSharesItThroughTheFileProvider() throws Exception {
        Uri photo = devicePhoto(60, 40);
        grant();
        start();
        click(main, R.id.rlt_main_btn_share_intant);
        // 1905 is the instant share picker code; its result goes to SaveActivity, not the editor.
        Intent save = pick(1905, photo);
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals("BirthdayFrames", save.getStringExtra("folder"));
        assertTrue(save.getBooleanExtra("should_show_ads", false));

        // The save screen is built from that intent to follow the flow past home.
        SaveActivity saveScreen = Robolectric.buildActivity(SaveActivity.class, save).setup().get();
        ImageView preview = saveScreen.findViewById(R.id.imv_save_preview);
        // The preview keeps the picked photo's 60-pixel width.
        assertEquals(60, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, saveScreen.findViewById(R.id.txt_save_message).getVisibility());
        click(saveScreen, R.id.btn_save_share);
        // The send intent sits inside a chooser, so it is read from the chooser's EXTRA_INTENT.
        Intent share = shadowOf(saveScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("#HappyBirthday ", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("cas.happy.birthday.photo.frames.provider", shared.getAuthority());
        // The stream uri comes from the file provider and must still decode to an image.
        assertNotNull(BitmapLoader.decodeUri(app, shared, 0, 100));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // Picasso decodes the grid on its own threads
    public void collagePicksDevicePhotosComposesThemAndSavesTheCollage() throws Exception {
        Uri first = devicePhoto(40, 30);
        Uri second = devicePhoto(30, 40);
        grant();
        start();
        click(main, R.id.rlt_main_collage_btn);
        RecyclerView grid = main.findViewById(R.id.rcv_gallery);
        // Two media rows give two grid cells.
        assertEquals(2, grid.getAdapter().getItemCount());
        clickItem(grid, 1);
        clickItem(grid, 0);
        // The compose button starts the collage screen under 404 with the picked media ids in tap
        // order.
        click(main, R.id.btn_gallery_collage);
        ShadowActivity.IntentForResult collage = nextForResult();
        assertEquals(CollageArtActivity.class.getName(), collage.intent.getComponent().getClassName());
        assertEquals(404, collage.requestCode);
        // Newest first: item 1 is the first photo, picked first.
        assertEquals(Arrays.asList(ContentUris.parseId(first), ContentUris.parseId(second)), Arrays.asList(
                collage.intent.getLongArrayExtra("photo_id_list")[0], collage.intent.getLongArrayExtra("photo_id_list")[1]));

        Activity art = Robolectric.buildActivity(CollageArtActivity.class, collage.intent).setup().get();
        // Saving starts SaveActivity with is_save_image and the saved image path, and it finishes
        // the collage screen.
        click(art, R.id.btn_collage_art_save);
        Intent saved = shadowOf(art).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), saved.getComponent().getClassName());
        assertTrue(saved.getBooleanExtra("is_save_image", false));
        Bitmap image = BitmapLoader.decodeUri(app, Uri.parse(saved.getStringExtra("imagePath")), 0, 2000);
        // The saved collage is 1200 x 600 for these 40 x 30 and 30 x 40 inputs.
        assertEquals(1200, image.getWidth());
        assertEquals(600, image.getHeight());
        assertTrue(art.isFinishing());
        // Back on home hides the gallery fragment but leaves it attached.
        main.onBackPressed();
        idle();
        assertFalse(FragmentRouter.findGallery(main).isVisible());
    }

    private Uri savePhoto(int color) {
        // A single-colour 30 x 20 image saved into the folder. The colour also forms the file
        // name, so each call gets its own file.
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return BitmapLoader.saveBitmap(app, bitmap, color + ".jpg", "/BirthdayFrames", false);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // Picasso decodes the grid on its own threads
    public void collectionPagesSharesAndDeletesSavedPhotosAndBackClosesViewerThenCollection() throws Exception {
        // A camera photo outside the saved folder, so the collection lists only the two saved
        // photos.
        devicePhoto(10, 10);
        Uri older = savePhoto(1);
        Uri newer = savePhoto(2);
        grant();
        start();
        click(main, R.id.rlt_main_collection_btn);
        RecyclerView grid = main.findViewById(R.id.rcv_collection);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Position 1 opens the viewer on that page. The share check below shows it is the older
        // photo, so the grid lists newest first.
        clickItem(grid, 1);
        ViewPager pager = main.findViewById(R.id.vpg_fullscreen_img);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // ViewPager keeps neighbouring pages as children too, so the current page is the child
        // whose left edge matches the scroll offset.
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
        }
        page.findViewById(R.id.imb_fullscreen_page_share).performClick();
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(older, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete asks for confirmation. The positive button removes the photo from both the pager
        // and the media store.
        page.findViewById(R.id.imb_fullscreen_page_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, pager.getAdapter().getCount());
        try (Cursor left = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Three rows less the deleted one leaves two.
            assertEquals(2, left.getCount());
        }
        assertNull(BitmapLoader.decodeUri(app, older, 0, 100));

        // Back closes the viewer first, and the collection then lists the one remaining photo. A
        // second back closes the collection without finishing home.
        main.onBackPressed();
        idle();
        assertNull(FragmentRouter.findFullscreen(main));
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rcv_collection)).getAdapter().getItemCount());
        main.onBackPressed();
        idle();
        assertNull(FragmentRouter.findCollection(main));
        assertFalse(main.isFinishing());
        assertNotNull(newer);
    }

    @Test
    public void withoutAnAdTheSlotsFallBackAndAPremiumUserGetsNone() {
        start();
        // No ad loads in these tests, so the social, native and sponsored slots all collapse to
        // GONE.
        assertEquals(View.GONE, main.findViewById(R.id.sfl_main_social_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rlt_main_ads_native).getVisibility());
        Fragment sponsored = main.getSupportFragmentManager().findFragmentById(R.id.ll_main_sponsored);
        assertEquals(View.GONE, sponsored.getView().getVisibility());

        // Reports a purchase as if billing had completed, so the next start sees a premium user.
        BillingClient.testReportPurchase();
        shadowOf(Looper.getMainLooper()).idle();
        start();
        assertEquals(View.GONE, main.findViewById(R.id.sfl_main_social_container).getVisibility());
        // For a premium user the native ad fragment is never added at all.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.rlt_main_ads_native));
        assertEquals(View.GONE, main.getSupportFragmentManager().findFragmentById(R.id.ll_main_sponsored)
                .getView().getVisibility());
        grant();
        click(main, R.id.rlt_main_collection_btn);
        // The collection's sponsored slot is hidden for the premium user too.
        assertEquals(View.GONE, main.findViewById(R.id.ll_collection_sponsored).getVisibility());
    }

    @Test
    public void cameraTutorialShowsOnTheFirstLaunchOnly() {
        start();
        // The overlay appears after a delay, so the clock is advanced by a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View overlay = main.findViewById(R.id.fml_tutorial_overlay);
        assertNotNull(overlay);
        // Tapping the overlay removes it.
        overlay.performClick();
        assertNull(main.findViewById(R.id.fml_tutorial_overlay));
        // The second start shows no overlay, so the first launch is remembered beyond the activity
        // instance.
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(main.findViewById(R.id.fml_tutorial_overlay));
    }

    @Test
    public void packListsAndTheThumbnailViewerPickForTheEditor() throws Exception {
        ArrayList<Sticker> frames = new ArrayList<>(Arrays.asList(pack("Party", true), pack("Family", false)));
        ProductCatalog.catalogue = new ShopPack(new ArrayList<>(Collections.singletonList(pack("Balloons", true))),
                frames, new ArrayList<>(), new ArrayList<>());
        Uri photo = devicePhoto(20, 20);
        grant();
        start();
        // A tap on the sticker list goes straight to the picker and passes the pack name as
        // selectedSticker.
        clickItem(list(R.id.rcv_main_sticker_list), 0);
        assertEquals("Balloons", pick(123, photo).getStringExtra("selectedSticker"));
        // A downloaded frame pack passes selectedPackFrame with frame type 2.
        clickItem(list(R.id.rcv_main_frame_list), 0);
        Intent editor = pick(123, photo);
        assertEquals("Party", editor.getStringExtra("selectedPackFrame"));
        assertEquals(2, editor.getIntExtra("selectedFrameType", 0));

        // A pack that is not downloaded starts no picker and opens the preview thumbnail fragment
        // instead.
        clickItem(list(R.id.rcv_main_frame_list), 1);
        assertNull(nextForResult());
        assertTrue(FragmentRouter.findPreviewThumbnail(main).isVisible());
        // Choosing from the preview leads to the same picker and pack name as tapping the
        // downloaded pack.
        main.onStickerSelected(frames.get(0), 0);
        idle();
        assertEquals("Party", pick(123, photo).getStringExtra("selectedPackFrame"));
        // Back hides or removes the preview, so either a null lookup or a hidden fragment passes.
        main.onBackPressed();
        idle();
        assertFalse(FragmentRouter.findPreviewThumbnail(main) != null && FragmentRouter.findPreviewThumbnail(main).isVisible());
    }

    @Test
    public void favouritesTapPicksADefaultFrameOrAFavouriteSticker() throws Exception {
        Uri photo = devicePhoto(20, 20);
        grant();
        start();
        RecyclerView favourites = list(R.id.rcv_main_favorite_list);
        // With no favourites, position 1 is a default frame: the default name, frame res 1 and
        // frame type 0.
        clickItem(favourites, 1);
        Intent editor = pick(123, photo);
        assertEquals("_default_frame", editor.getStringExtra("selectedPackFrame"));
        assertEquals(1, editor.getIntExtra("selectedFrameRes", -1));
        assertEquals(0, editor.getIntExtra("selectedFrameType", -1));

        // One favourite: its sticker whatever the tap; its position only when favourites are on.
        FavoriteStore.favoriteItems = Collections.singletonList(new FavoriteStore.Favorite("Balloons", 3));
        // A tap at position 2 still gives the single favourite's sticker, with position -1 in
        // place of its stored 3.
        clickItem(favourites, 2);
        editor = pick(123, photo);
        assertEquals("Balloons", editor.getStringExtra("selectedSticker"));
        assertEquals(-1, editor.getIntExtra("selectedStickerPos", 0));
        assertNull(editor.getStringExtra("selectedPackFrame"));

        // As many favourites as default frames: the tapped favourite.
        ArrayList<FavoriteStore.Favorite> all = new ArrayList<>();
        // One favourite per adapter item, so the counts match.
        for (int i = 0; i < favourites.getAdapter().getItemCount(); i++) {
            all.add(new FavoriteStore.Favorite("Pack" + i, 10 + i));
        }
        FavoriteStore.favoriteItems = all;
        clickItem(favourites, 1);
        editor = pick(123, photo);
        // A tap at position 1 gives Pack1 and its stored position 11, that is 10 + 1.
        assertEquals("Pack1", editor.getStringExtra("selectedSticker"));
        assertEquals(11, editor.getIntExtra("selectedStickerPos", 0));
    }

    @Test
    public void shopResultsPickForTheEditorAndOtherResultsRouteByRequestCode() throws Exception {
        ProductCatalog.catalogue = new ShopPack(new ArrayList<>(Collections.singletonList(pack("Balloons", true))),
                new ArrayList<>(Collections.singletonList(pack("Party", true))), new ArrayList<>(), new ArrayList<>());
        Uri photo = devicePhoto(20, 20);
        grant();
        start();
        // The shop button opens the sticker shop under 2911, not the frame shop.
        click(main, R.id.imb_main_shop);
        ShadowActivity.IntentForResult shop = nextForResult();
        assertEquals(2911, shop.requestCode);
        assertFalse(shop.intent.getBooleanExtra("is_frame_shop", true));
        // The returned is_use_sticker name goes through the picker as the sticker.
        shadow.receiveResult(shop.intent, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", "Hearts"));
        idle();
        assertEquals("Hearts", pick(123, photo).getStringExtra("selectedSticker"));

        clickItem(list(R.id.rcv_main_frame_list), 1); // "more"
        shop = nextForResult();
        // The frame shop opens under 3011, and its result becomes a frame pack with type 2.
        assertEquals(3011, shop.requestCode);
        shadow.receiveResult(shop.intent, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", "Family"));
        idle();
        Intent editor = pick(123, photo);
        assertEquals("Family", editor.getStringExtra("selectedPackFrame"));
        assertEquals(2, editor.getIntExtra("selectedFrameType", 0));

        // Drains the plain queue so the null checks below see only what the following results
        // start.
        while (shadow.getNextStartedActivity() != null) {
            // the editor starts above are checked
        }
        // None of these starts anything: a cancelled shop, an empty pack name, a cancelled camera
        // or picker, and the collage result.
        main.onActivityResult(2911, Activity.RESULT_CANCELED, new Intent().putExtra("is_use_sticker", "Hearts"));
        main.onActivityResult(3011, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", ""));
        main.onActivityResult(54, Activity.RESULT_CANCELED, null);
        main.onActivityResult(123, Activity.RESULT_CANCELED, null);
        main.onActivityResult(404, Activity.RESULT_OK, null);
        idle();
        assertNull(nextForResult());
        assertNull(shadow.getNextStartedActivity());
        // A picker result under 1905 goes straight to SaveActivity even when delivered directly.
        main.onActivityResult(1905, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(SaveActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
