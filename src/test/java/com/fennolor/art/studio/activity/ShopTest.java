/*
 * Drives the shop screens end to end under Robolectric. Each test loads the catalogue through
 * StartupLoader and opens ShopActivity, either directly or with the intent that MainActivity or
 * FrameEditorActivity starts for result. It then taps pack items and preview buttons and checks
 * the result intent and the pack files written under the app's files directory. The packs server
 * starts once for the class, and ProductCatalog's static catalogue and state are cleared around
 * every test. The helpers list, item and preview find views by switching tabs and forcing a
 * layout, and waitFor pumps the main looper while background work finishes.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.filter.StickerShopPageFragment;
import app.store.ProductCatalog;

import cas.happy.birthday.photo.frames.R;

import com.fennolor.art.studio.sticker.Sticker;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import packs.PacksServer;
import startup.StartupLoader;

/** The sticker and frame shop over the packs server stand-in, as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Application context; the pack folders under its files directory and the editor photo in its
     * cache directory are all reached through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class because every test fetches the catalogue and pack
        // archives from it.
        PacksServer.start();
    }

    /**
     * Runs both before and after each test because the catalogue is static; without clearing it, a
     * test would see an earlier test's catalogue and load() could return before the fresh load
     * finished.
     */
    @Before
    @After
    public void reset() {
        ProductCatalog.catalogue = null;
        ProductCatalog.catalogueState = 0;
    }

    @Test
    public void shopFromHomeScreenDownloadsAndUsesAPack() {
        // Only a non-null catalogue is awaited here, not catalogueState, and MainActivity is built
        // while that load may still be running.
        new StartupLoader().load();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ProductCatalog.catalogue != null);
        main.findViewById(R.id.imb_main_shop).performClick();
        // The shop button starts the shop for result, and the captured intent is reused to build
        // ShopActivity, so the shop gets exactly the extras the home screen sent.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2911, opened.requestCode);

        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, opened.intent).setup().get();
        ViewPager tabs = shop.findViewById(R.id.vpg_fragment_sticker_shop);
        // Titles exactly as the shop builds them, trailing spaces included; the last tab, index 4,
        // is the downloaded list the other tests use.
        String[] titles = {"All ", "New ", "Party", "Love", "Downloaded "};
        assertEquals(titles.length, tabs.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getAdapter().getPageTitle(i));
        // The first pack is free and offers Download, while the third is locked, which shows as
        // the video prompt and a visible lock overlay.
        assertEquals("Download", action(item(shop, 0, 0)));
        assertEquals("Watch video to download", action(item(shop, 0, 2)));
        assertEquals(View.VISIBLE, item(shop, 0, 2).findViewById(R.id.imv_overlay_item_lock).getVisibility());

        Intent result = downloadThenUse(shop, 0, 0);
        assertEquals("Balloons", result.getStringExtra("is_use_sticker"));
        assertTrue(result.getBooleanExtra("is_download_completed", false));
        // Balloons unpacks into three files in s/Balloons.
        assertEquals(3, folder("/s/Balloons").list().length);

        // Storage permissions are granted before the result arrives, because main's handling of
        // the shop result goes on to start another activity, checked through its request code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals(123, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void shopFromEditorDownloadsPacksThatTheEditorThenUses() throws Exception {
        load();
        FrameEditorActivity editor = startEditor();
        // The sticker button opens the editor's sticker panel, whose shop entry starts the shop
        // for result.
        editor.findViewById(R.id.button_pip_sticker).performClick();
        editor.findViewById(R.id.rlt_fragment_sticker_shop).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2311, opened.requestCode);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, opened.intent).setup().get();
        // Downloading and using Hearts, position 1, must move the editor's sticker pager to the
        // Hearts page.
        shadowOf(editor).receiveResult(opened.intent, Activity.RESULT_OK, downloadThenUse(shop, 0, 1));
        idle();
        ViewPager pages = editor.findViewById(R.id.vpg_fragment_sticker_frame);
        assertEquals("Hearts", pages.getAdapter().getPageTitle(pages.getCurrentItem()));

        // The pattern download button opens a second shop; using its first pack must reach the
        // editor's overlay, checked through the overlay bitmap's height.
        editor.findViewById(R.id.button_collage_pattern_download).performClick();
        opened = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2312, opened.requestCode);
        shop = Robolectric.buildActivity(ShopActivity.class, opened.intent).setup().get();
        shadowOf(editor).receiveResult(opened.intent, Activity.RESULT_OK, downloadThenUse(shop, 0, 0));
        idle();
        assertEquals(320, editor.overlayBitmap.getHeight());
    }

    @Test
    public void shopReturnsWhatWasDoneToTheCaller() throws Exception {
        // An existing file in s/Hearts before loading makes Hearts count as downloaded, so its
        // item offers Use and tapping it returns at once with is_download_completed false.
        new File(folder("/s/Hearts"), "1.png").createNewFile();
        load();
        ShopActivity shop = openShop(false);
        // Backing out with nothing done finishes with RESULT_CANCELED.
        shop.onBackPressed();
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shop).getResultCode());

        shop = openShop(false);
        assertEquals("Use", action(item(shop, 0, 1)));
        item(shop, 0, 1).performClick();
        assertEquals("Hearts", shadowOf(shop).getResultIntent().getStringExtra("is_use_sticker"));
        assertFalse(shadowOf(shop).getResultIntent().getBooleanExtra("is_download_completed", true));

        // In the frame shop the first pack unpacks into f/Golden.
        shop = openShop(true);
        download(shop, 0, 0);
        // After a download the preview pager is still open, so the first back only closes it and
        // the shop keeps running; the second back finishes with RESULT_OK, no pack to use and the
        // download flag set.
        shop.onBackPressed();
        idle();
        assertFalse(shop.isFinishing());
        shop.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertNull(shadowOf(shop).getResultIntent().getStringExtra("is_use_sticker"));
        assertTrue(shadowOf(shop).getResultIntent().getBooleanExtra("is_download_completed", false));
        assertEquals(2, folder("/f/Golden").list().length);
    }

    @Test
    public void downloadStates() throws Exception {
        load();
        // Appended after the three server packs, so it sits at index 3; its download fails.
        ProductCatalog.catalogue.getStickerList().add(new Sticker(new JSONObject(
                "{name: Gone, online_type: Love, url: 's/Gone.zip', thumb: 'thumbs/s/Gone.png'}"),
                context.getString(R.string.packs_server_url)));
        ShopActivity shop = openShop(false);
        Sticker gone = ProductCatalog.catalogue.getStickerList().get(3);
        preview(shop, 0, 3).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.download_failure), ShadowToast.getTextOfLatestToast());
        // Status stays 1 after the failure and no folder is left, whereas a finished download sets
        // 2.
        assertEquals(1, gone.getStatus());
        assertFalse(new File(context.getFilesDir(), "s/Gone").exists());

        // a locked pack: the ads stand-in has no rewarded ad, so the download goes ahead
        Sticker stars = ProductCatalog.catalogue.getStickerList().get(2);
        download(shop, 0, 2);
        assertEquals(2, stars.getStatus());
        // A finished download also writes a .dat file next to the pack folder.
        assertTrue(new File(context.getFilesDir(), "s/Stars.dat").exists());
        assertEquals("Use", action(item(shop, 0, 2)));
        assertEquals(View.GONE, item(shop, 0, 2).findViewById(R.id.imv_overlay_item_lock).getVisibility());

        // Back closes the preview pager; Stars is then the only item in the downloaded tab, and
        // deleting it resets the status to 1 and empties the list.
        shop.onBackPressed();
        item(shop, 4, 0).findViewById(R.id.btn_overlay_item_delete).performClick();
        assertEquals(1, stars.getStatus());
        // folder() creates the directory if it is missing, so this reduces to the folder having no
        // files.
        assertFalse(folder("/s/Stars").exists() && folder("/s/Stars").list().length > 0);
        assertEquals(0, list(shop, 4).getAdapter().getItemCount());
    }

    @Test
    public void packTheCatalogueNoLongerListsIsNotShown() throws Exception {
        // Old has files and a .dat file on disk but no catalogue entry, while Balloons has both,
        // so only Balloons may be listed as downloaded, in the shop and in the editor's sticker
        // pager.
        for (String pack : new String[]{"/s/Old", "/s/Balloons"}) {
            new File(folder(pack), "1.png").createNewFile();
            new File(folder(pack), "2.png").createNewFile();
            new File(context.getFilesDir(), pack + ".dat").createNewFile();
        }
        load();
        // Balloons is the first catalogue pack and reads as downloaded (2) from its files alone.
        assertEquals(2, ProductCatalog.catalogue.getStickerList().get(0).getStatus());
        ShopActivity shop = openShop(false);
        RecyclerView downloaded = list(shop, 4);
        assertEquals(1, downloaded.getAdapter().getItemCount());
        assertEquals("Balloons", ((TextView) item(shop, 4, 0).findViewById(R.id.txt_overlay_item_name)).getText());

        FrameEditorActivity editor = startEditor();
        editor.findViewById(R.id.button_pip_sticker).performClick();
        idle();
        ViewPager pages = editor.findViewById(R.id.vpg_fragment_sticker_frame);
        assertEquals("Balloons", pages.getAdapter().getPageTitle(0));
        for (int i = 1; i < pages.getAdapter().getCount(); i++) {
            assertFalse("Old".equals(pages.getAdapter().getPageTitle(i)));
        }
    }

    /**
     * Waits for catalogueState to leave its reset value 0, then requires 1, the state these tests
     * treat as a loaded catalogue.
     */
    private void load() {
        new StartupLoader().load();
        waitFor(() -> ProductCatalog.catalogueState != 0);
        assertEquals(1, ProductCatalog.catalogueState);
    }

    private FrameEditorActivity startEditor() throws Exception {
        // A 300x200 PNG in the cache directory gives the editor a photo to open; selectedFrameType
        // is passed as -1.
        File photo = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class,
                new Intent(context, FrameEditorActivity.class).putExtra("selectedImagePath", photo.getPath())
                        .putExtra("selectedFrameType", -1)).setup().get();
        // Lets work the editor posted during setup run before tests click its buttons.
        idle();
        return editor;
    }

    private ShopActivity openShop(boolean frames) {
        // is_frame_shop picks the frame shop (true) or the sticker shop (false).
        return Robolectric.buildActivity(ShopActivity.class,
                new Intent(context, ShopActivity.class).putExtra("is_frame_shop", frames)).setup().get();
    }

    private File folder(String path) {
        // Paths begin with "/", yet File(parent, child) still joins them under the files
        // directory; mkdirs lets tests drop files straight in.
        File dir = new File(context.getFilesDir(), path);
        dir.mkdirs();
        return dir;
    }

    private static RecyclerView list(ShopActivity shop, int tab) {
        ViewPager tabs = shop.findViewById(R.id.vpg_fragment_sticker_shop);
        // Selecting the tab and idling makes the pager create that page's fragment.
        tabs.setCurrentItem(tab);
        idle();
        StickerShopPageFragment page = (StickerShopPageFragment) ((FragmentPagerItemAdapter) tabs.getAdapter()).getPage(tab);
        RecyclerView list = page.getView().findViewById(R.id.rcv_fragment_sticker_frame_pager);
        // Without measure and layout the RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null; 1080x1920 gives enough room for the
        // positions the tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View item(ShopActivity shop, int tab, int position) {
        return list(shop, tab).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String action(View item) {
        return ((TextView) item.findViewById(R.id.txt_overlay_item_action)).getText().toString();
    }

    /** Taps the pack in the tab, which opens the preview pager; returns the page's download button. */
    private static View preview(ShopActivity shop, int tab, int position) {
        item(shop, tab, position).performClick();
        idle();
        ViewPager pager = shop.findViewById(R.id.vpg_preview_img);
        // Preview pages are tagged "preview" plus the pack position, so this finds the page for
        // the pack just tapped.
        return pager.findViewWithTag("preview" + position).findViewById(R.id.txt_preview_download);
    }

    private static void download(ShopActivity shop, int tab, int position) {
        TextView button = (TextView) preview(shop, tab, position);
        button.performClick();
        // The button reads USE once the download finishes, which can take up to waitFor's ten
        // seconds.
        waitFor(() -> button.getText().toString().equals("USE"));
    }

    private static Intent downloadThenUse(ShopActivity shop, int tab, int position) {
        download(shop, tab, position);
        ((ViewPager) shop.findViewById(R.id.vpg_preview_img)).findViewWithTag("preview" + position)
                .findViewById(R.id.txt_preview_download).performClick();
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        return shadowOf(shop).getResultIntent();
    }

    private static void idle() {
        // Runs main-looper tasks that fall due within the next 10 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Catalogue loading and downloads run off the main thread and post back to it, so this
     * alternates idling the looper with real 10 ms sleeps until the condition holds, failing after
     * ten seconds of wall time.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked so the helper and its callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }
}
