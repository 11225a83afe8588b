/*
 * Drives MainActivity's meme chooser end to end under Robolectric, against a packs server started
 * once for the class. The chooser is opened through FragmentRouter over a list of Meme entries,
 * and its rows are laid out and clicked. Downloads run on a real network thread that the tests
 * poll. A downloaded meme starts FrameEditorActivity in meme mode. A template first goes through a
 * gallery pick whose result is fed back by hand, and a failed download resets its item. Each test
 * gets a fresh activity, and the main looper is advanced by hand after every step so that posted
 * work and fragment transactions run.
 */
package app.social;

import static com.fennolor.art.studio.activity.FrameEditorTest.childrenOf;
import static com.fennolor.art.studio.activity.FrameEditorTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.fennolor.art.studio.activity.FrameEditorActivity;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.Meme;
import com.fennolor.art.studio.sticker.Sticker;
import com.fennolor.art.studio.sticker.StickerView;
import com.fennolor.art.studio.textsticker.TextStickerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import app.social.ui.FragmentRouter;
import cas.happy.birthday.photo.frames.R;

/**
 * The meme chooser from MainActivity over the packs server stand-in: downloads, the editor in meme
 * mode, a template through the gallery pick, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemeChooserTest {
    /**
     * Rebuilt for every test, and used as the host by every helper that opens or queries the
     * chooser.
     */
    private MainActivity activity;

    /**
     * All tests in the class share one server, so it is started once, before any activity exists;
     * the downloads started from download() reach it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        packs.PacksServer.start();
    }

    @Before
    public void setUp() {
        // setup() runs create, start and resume; the idle that follows lets posted startup work
        // finish before a test touches views.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Robolectric's paused main looper does not run posted tasks on its own; moving its clock 200
     * ms runs everything due by then, including fragment commits.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Sets only the three fields the chooser reads here. The first test puts a titled entry with
     * no file at position 0, so the downloadable meme sits at position 1.
     */
    private static Meme meme(String title, String fileName, boolean isMeme) {
        Meme meme = new Meme();
        meme.title = title;
        meme.fileName = fileName;
        meme.meme = isMeme;
        return meme;
    }

    /**
     * Opens the chooser in MainActivity's make-meme container over the entries in the given order,
     * then idles so that the fragment's view exists before item() reads it.
     */
    private MemeChooserFragment open(Meme... memes) {
        MemeChooserFragment chooser = FragmentRouter.showChooseMeme(activity, R.id.fml_main_make_meme_fragment,
                Arrays.asList(memes), true);
        idle();
        return chooser;
    }

    /**
     * The RecyclerView is measured and laid out by hand at 1080 by 4000 pixels, tall enough for
     * every row of these short lists to get a bound holder; without this,
     * findViewHolderForAdapterPosition returns null and reading itemView throws.
     */
    private static View item(MemeChooserFragment chooser, int position) {
        RecyclerView list = chooser.getView().findViewById(R.id.rcv_collection);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the item and waits (on the real network thread) until its download has settled. */
    private static void download(MemeChooserFragment chooser, Meme meme, int position) throws Exception {
        item(chooser, position).performClick();
        // The click must move the meme into state 1, the in-progress state, right away on the main
        // thread, before any network work ends.
        assertEquals(1, meme.getDownloadType());
        // Polls at most 100 times, 50 ms apart, about five seconds in all, advancing the looper
        // each time so the completion callback posted from the network thread runs. The loop stops
        // as soon as the state leaves 1; a download still pending after that is left for the
        // caller's assertions.
        for (int i = 0; i < 100 && meme.getDownloadType() == 1; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void downloadedMemeOpensTheEditorInMemeMode() throws Exception {
        Meme meme = meme(null, "meme1.png", true);
        MemeChooserFragment chooser = open(meme("Memes", null, true), meme);
        // Before the download, the row shows its download marker.
        assertEquals(View.VISIBLE, item(chooser, 1).findViewById(R.id.txt_make_meme_choose_download).getVisibility());
        download(chooser, meme, 1);
        // State 2 follows a successful download, and the stored file must hold data.
        assertEquals(2, meme.getDownloadType());
        assertTrue(meme.getStorageFile(activity).length() > 0);

        // A second click on a downloaded meme starts the editor instead of downloading again.
        item(chooser, 1).performClick();
        idle();
        // Robolectric records the started intent instead of launching it; the test launches it
        // itself through edit().
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("meme", false));
        assertEquals("#meme", editor.getStringExtra("saveMessage"));
        assertEquals(meme.getStorageFile(activity).getAbsolutePath(), editor.getStringExtra("selectedImagePath"));

        // The editor, started with the chooser's intent, shows the captions; after recreation they
        // and an image sticker are back, once each.
        ActivityController<FrameEditorActivity> controller = edit(editor);
        FrameEditorActivity edited = controller.get();
        // In meme mode the pip button is hidden, and the two caption stickers come first in child
        // order, top text and then bottom text.
        assertEquals(View.GONE, edited.findViewById(R.id.button_pip).getVisibility());
        ViewGroup stickers = edited.findViewById(R.id.sticker_view_container);
        assertEquals("TOP TEXT", ((TextStickerView) stickers.getChildAt(0)).getTextData().text);
        assertEquals("BOTTOM TEXT", ((TextStickerView) stickers.getChildAt(1)).getTextData().text);
        // Adds one image sticker and records index 2 of its matrix values, the horizontal
        // translation, to compare after recreation.
        edited.onStickerSelected(new Sticker(R.drawable.sticker_default_1), 0);
        float[] placed = values(childrenOf(stickers, StickerView.class).get(0).getStickerData().getMatrix());
        // recreate() tears the activity down and rebuilds it from saved state. The counts show
        // that captions are not doubled and the image sticker is not lost, and its translation
        // must match within 0.01.
        controller.recreate();
        idle();
        stickers = controller.get().findViewById(R.id.sticker_view_container);
        assertEquals(2, childrenOf(stickers, TextStickerView.class).size());
        assertEquals(1, childrenOf(stickers, StickerView.class).size());
        assertEquals(placed[2], values(childrenOf(stickers, StickerView.class).get(0).getStickerData().getMatrix())[2], 0.01);
    }

    /**
     * Builds the editor from the given intent through the full lifecycle, and fails if the
     * activity finished itself during setup.
     */
    private static ActivityController<FrameEditorActivity> edit(Intent editor) {
        ActivityController<FrameEditorActivity> controller = Robolectric.buildActivity(FrameEditorActivity.class, editor).setup();
        idle();
        assertFalse(controller.get().isFinishing());
        return controller;
    }

    @Test
    public void templateGoesThroughTheGalleryPickThenTheEditor() throws Exception {
        // With isMeme false the entry is a template, so after the download a click asks for a
        // photo instead of opening the editor.
        Meme troll = meme(null, "troll1.png", false);
        MemeChooserFragment chooser = open(troll);
        download(chooser, troll, 0);
        item(chooser, 0).performClick();
        idle();
        // The pick is started for a result and wrapped in a chooser intent, so the action checked
        // is ACTION_CHOOSER, not the inner pick action.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());

        // A 30 by 30 PNG in the cache dir acts as the picked photo; equal byte lengths later show
        // that the editor gets this image's content.
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        // The entry's title was null, so "Troll" and "#troll" in the extras do not come from
        // meme.title.
        assertEquals("Troll", editor.getStringExtra("selectedSticker"));
        assertEquals("troll1.png", editor.getStringExtra("name"));
        assertEquals("#troll", editor.getStringExtra("saveMessage"));
        assertEquals(photo.length(), new File(editor.getStringExtra("selectedImagePath")).length());
        FrameEditorActivity edited = edit(editor).get();
        // A template starts the editor with no caption stickers, unlike meme mode.
        assertEquals(0, ((ViewGroup) edited.findViewById(R.id.sticker_view_container)).getChildCount());
    }

    @Test
    public void failedDownloadReturnsToNotDownloaded() throws Exception {
        // The server has no file under this name, so the download must fail.
        Meme missing = meme(null, "missing.png", true);
        MemeChooserFragment chooser = open(missing);
        download(chooser, missing, 0);
        // A failure puts the state back to 0, shows the failure toast, leaves no partial file, and
        // brings the download marker back.
        assertEquals(0, missing.getDownloadType());
        assertEquals(activity.getString(R.string.download_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(missing.getStorageFile(activity).exists());
        assertEquals(View.VISIBLE, item(chooser, 0).findViewById(R.id.txt_make_meme_choose_download).getVisibility());
    }

    @Test
    public void backClosesAndPremiumHidesTheBanner() {
        // Reports a purchase through the billing client's test hook before the chooser opens, so
        // the chooser starts in the premium state and hides its sponsored banner.
        BillingClient.testReportPurchase();
        idle();
        MemeChooserFragment chooser = open(meme(null, "meme2.png", true));
        assertEquals(View.GONE, chooser.getView().findViewById(R.id.ll_collection_sponsored).getVisibility());
        // The header's back button removes the chooser, after which findChooseMeme returns null.
        chooser.getView().findViewById(R.id.gallery_header_back_button).performClick();
        idle();
        assertNull(FragmentRouter.findChooseMeme(activity));
    }
}
