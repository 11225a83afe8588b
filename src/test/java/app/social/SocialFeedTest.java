/*
 * Exercises the social feed under Robolectric against the test Firebase database. Users sign in
 * through UserRepository.login with a fixed uid, and posts are made through PostUploader or
 * written straight to the database. The feed, comment, notification, search and fullscreen screens
 * are then driven by clicks on RecyclerView rows that are laid out by hand. AppConfig's statics
 * hold the signed-in user and the remote config, so setUp clears them before each fresh
 * MainActivity. Helpers find the newest fragment of a type and reach a PopupMenu's list through
 * the window manager. Some tests build adapters and fragments directly to check binding and
 * closing rules without the full app.
 */
package app.social;

import static com.fennolor.art.studio.activity.FrameEditorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.social.ui.FragmentRouter;
import app.store.ScreenUtils;
import cas.happy.birthday.photo.frames.R;
import common.UserRepository;
import config.AppConfig;
import core.PostUploader;
import imaging.BitmapLoader;
import media.DeviceMediaStore;
import social.SocialFeedAdapter;

/**
 * The feed from MainActivity with two signed-in users: a post is shared from the collection, liked,
 * commented on, found by hashtag, and its image opened full screen; and the rules these rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedTest {
    /**
     * A fresh activity for each test, and the host for every fragment the tests open through
     * FragmentRouter.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        AppConfig.currentUser = null;
        AppConfig.config = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Package-visible. 500 ms of looper time lets database callbacks, fragment commits and posted
     * UI work run.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Logs in with provider "test" and the given uid, ignoring the outcome; the stored data below
     * shows that this uid becomes the user's id. Calling it again switches users without a
     * sign-out.
     */
    private static void signIn(String uid) {
        UserRepository.login("test", null, uid, new UserRepository.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        });
        idle();
    }

    /**
     * A single read. The array lets the anonymous listener pass the snapshot out, and it stays
     * null if the read was cancelled or no callback ran within the idle window.
     */
    private static DataSnapshot db(String path) {
        final DataSnapshot[] value = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /**
     * Writes a 60 by 40 PNG under the name into the cache dir; reusing a name overwrites the file.
     */
    private File image(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Alice shares a post the way the composer does, then Bob signs in. */
    private Post alicePostsThenBobSignsIn(String caption) throws Exception {
        signIn("twitter:alice");
        final Post[] shared = new Post[1];
        // Uploads as the first user, with hash tags taken from the caption by
        // MediaUtils.extractHashTags; the false flag is passed as is. Returns the post given to
        // onUploadSuccess, or null if the upload failed or had not ended by the idle.
        PostUploader.uploadPost(image("p.png"), AppConfig.currentUser, caption, core.MediaUtils.extractHashTags(caption), false,
                new PostUploader.PostUploadListener() {
                    @Override
                    public void onUploadFailed() {
                    }

                    @Override
                    public void onUploadSuccess(Post post) {
                        shared[0] = post;
                    }
                });
        idle();
        // The second user signs in only after the upload has settled, so the post's author stays
        // the first user.
        signIn("twitter:bob");
        return shared[0];
    }

    private FeedFragment openFeed() {
        activity.findViewById(R.id.btn_main_feed).performClick();
        idle();
        return FragmentRouter.findFeed(activity);
    }

    /**
     * Measures and lays out at 1080 by 4000 so that rows are bound; calling it again after adapter
     * changes binds the new rows.
     */
    private static void lay(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** A list in a 1080 by 4000 frame, showing the adapter's rows. */
    private RecyclerView laidOut(SocialFeedAdapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        lay(list);
        return list;
    }

    /**
     * Returns null when the position has no bound holder, for example past the end of the adapter.
     */
    private static View row(Fragment fragment, int listId, int position) {
        RecyclerView list = fragment.getView().findViewById(listId);
        lay(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Counts adapter items, which include non-post rows such as ad slots and the footer, not only
     * the rows on screen.
     */
    private static int count(Fragment fragment, int listId) {
        return ((RecyclerView) fragment.getView().findViewById(listId)).getAdapter().getItemCount();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T top(Class<T> type) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (type.isInstance(fragments.get(i))) {
                return (T) fragments.get(i);
            }
        }
        return null;
    }

    /** The newest popup window's list (a PopupMenu) gets a tap on its first item. */
    @SuppressWarnings("unchecked")
    private static void tapPopupItem() throws Exception {
        // A PopupMenu draws in its own window, outside the activity's views. The private mViews
        // list of the global window manager holds every window root, and the last root is the
        // newest popup.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        ListView list = find(roots.get(roots.size() - 1), ListView.class);
        // A null view and id 0 are enough for the list's item click listener to run for position
        // 0.
        list.performItemClick(null, 0, 0);
        idle();
    }

    /**
     * A depth-first search that checks the root itself first and returns the first view of the
     * type, or null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the user's first stored notification of the given type, or null; it throws if the
     * user record is missing.
     */
    private static Notification notification(String userId, int type) {
        User user = db("users/" + userId).getValue(User.class);
        for (Notification n : user.notificationsList) {
            if (n.type == type) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void photoFromTheCollectionViewerIsPostedWithItsHashTag() throws Exception {
        // Puts one image into the device media under the BirthdayFrames folder, and grants read
        // permission so the collection can list it.
        DeviceMediaStore.install();
        BitmapLoader.saveBitmap(activity, Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888), "cake.jpg", "/BirthdayFrames", false);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        signIn("twitter:alice");
        FeedFragment feed = openFeed();
        activity.findViewById(R.id.rlt_main_collection_btn).performClick();
        idle();
        // The first collection row opens the fullscreen viewer.
        row(FragmentRouter.findCollection(activity), R.id.rcv_collection, 0).performClick();
        idle();
        // The viewer hides its post button; performClick still reaches it.
        FragmentRouter.findFullscreen(activity).getView().findViewById(R.id.imb_fullscreen_post_feed).performClick();
        idle();
        CreatePostFragment composer = FragmentRouter.findPost(activity);
        ((EditText) composer.getView().findViewById(R.id.edt_post_dialog_content)).setText("Party");
        // Taps the first suggested hash tag; the stored caption then reads "Party #birthday" and
        // hashTags holds just "birthday".
        row(composer, R.id.rcv_create_post_hash_tag_list, 0).performClick();
        composer.getView().findViewById(R.id.txt_create_post_share).performClick();
        idle();

        assertEquals(activity.getString(R.string.post_feed_success), ShadowToast.getTextOfLatestToast());
        assertNull(FragmentRouter.findPost(activity));
        // AppConfig.lastPost holds the post just shared. Its id finds the stored record, whose
        // imagePath is a URI of a file that holds data.
        Post stored = db("posts/" + AppConfig.lastPost.postId).getValue(Post.class);
        assertEquals("Party #birthday", stored.caption);
        assertEquals(Arrays.asList("birthday"), stored.hashTags);
        assertTrue(new File(android.net.Uri.parse(stored.imagePath).getPath()).length() > 0);

        // The feed, opened before sharing, now shows the new post in its first row.
        TextView caption = row(feed, R.id.rcv_feed_list, 0).findViewById(R.id.txt_item_social_caption);
        assertEquals("Party #birthday", caption.getText().toString());
    }

    @Test
    public void shareFailsWithoutASignedInUserAndDiscardAsksFirst() throws Exception {
        signIn("twitter:alice");
        // Every category has type 0, so none is shown and no hash tag list starts.
        AppConfig.config = new Config();
        AppConfig.config.hashTagCategory = new ArrayList<>(Arrays.asList(new HashTagCategory()));
        // Opens the composer directly, on a file URI of a new image, in the register container;
        // the other arguments are 0 or null.
        ScreenUtils.openPostEditor(activity, android.net.Uri.fromFile(image("a.png")).toString(), R.id.fml_main_register_fragment, 0, null, null, null);
        idle();
        CreatePostFragment composer = FragmentRouter.findPost(activity);
        assertEquals(View.GONE, composer.getView().findViewById(R.id.rcv_create_post_hash_tag_list).getVisibility());
        // Clearing the user after the composer has opened makes the share fail with the connection
        // toast, and leaves uploading false so a later share is not blocked.
        AppConfig.currentUser = null;
        composer.getView().findViewById(R.id.txt_create_post_share).performClick();
        idle();
        assertEquals(activity.getString(R.string.connect_internet_problem), ShadowToast.getTextOfLatestToast());
        assertFalse(composer.uploading);

        // Back on an open draft asks for confirmation first, and the composer stays until the
        // positive button is tapped.
        composer.getView().findViewById(R.id.menu_back).performClick();
        idle();
        assertNotNull(FragmentRouter.findPost(activity));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FragmentRouter.findPost(activity));
    }

    @Test
    public void otherUserLikesCommentsAndDeletesTheComment() throws Exception {
        Post post = alicePostsThenBobSignsIn("Cake time");
        FeedFragment feed = openFeed();
        // A like puts the liker's uid in likedList and adds a type-3 notification to the author
        // that names the liker; the button text turns to "Unlike".
        row(feed, R.id.rcv_feed_list, 0).findViewById(R.id.btn_item_social_like).performClick();
        idle();
        assertTrue(db("posts/" + post.postId).getValue(Post.class).likedList.contains("twitter:bob"));
        assertEquals("twitter:bob", notification("twitter:alice", 3).listUser.get(0).userId);
        assertEquals("Unlike", ((TextView) row(feed, R.id.rcv_feed_list, 0).findViewById(R.id.txt_item_social_like_btn)).getText());

        row(feed, R.id.rcv_feed_list, 0).findViewById(R.id.btn_item_social_comment).performClick();
        idle();
        CommentFragment comments = top(CommentFragment.class);
        EditText input = comments.getView().findViewById(R.id.edt_comment_social_comment);
        View send = comments.getView().findViewById(R.id.imv_comment_social_post_btn);
        // An empty comment is refused: the input shows the required-field error and nothing is
        // sent, so no idle is needed before the check.
        send.performClick();
        assertEquals(activity.getString(R.string.error_field_required), input.getError().toString());
        input.setText("Nice cake");
        send.performClick();
        idle();
        List<Comment> stored = db("posts/" + post.postId).getValue(Post.class).commentList;
        assertEquals("Nice cake", stored.get(0).content);
        // The type-1 notification for the comment carries that comment's id.
        assertEquals(stored.get(0).commentId, notification("twitter:alice", 1).listUser.get(0).commentId);

        // A long press opens a popup whose first item deletes the comment after a confirm dialog;
        // both the stored list and the adapter end up empty.
        row(comments, R.id.rcv_comment_social_list, 0).performLongClick();
        tapPopupItem();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(db("posts/" + post.postId).getValue(Post.class).commentList.isEmpty());
        assertEquals(0, count(comments, R.id.rcv_comment_social_list));
        // handleBackPress returns true here because it handled the back press by closing the
        // comment screen.
        assertTrue(comments.handleBackPress());

        signIn("twitter:alice");
        NotificationFragment list = FragmentRouter.showNotifications(activity, R.id.fml_main_notification_fragment,
                R.id.fml_main_register_fragment, true);
        idle();
        // Both notifications remain after the comment was deleted, and the first opens a feed
        // holding just that post.
        assertEquals(2, count(list, R.id.rcv_social_list_notification));
        row(list, R.id.rcv_social_list_notification, 0).performClick();
        idle();
        assertEquals(1, count(top(FeedFragment.class), R.id.rcv_feed_list));
    }

    @Test
    public void hashTagsOpenTheirFeedsAndBackClosesThem() throws Exception {
        alicePostsThenBobSignsIn("Best #cake ever #meme");
        FeedFragment feed = openFeed();
        TextView caption = row(feed, R.id.rcv_feed_list, 0).findViewById(R.id.txt_item_social_caption);
        // The caption is a Spanned with one ClickableSpan per hash tag in text order, so tags[0]
        // is #cake and tags[1] is #meme.
        Spanned text = (Spanned) caption.getText();
        ClickableSpan[] tags = text.getSpans(0, text.length(), ClickableSpan.class);
        tags[0].onClick(caption);
        idle();
        // The tag feed is stacked over the main feed and titled with its tag; back pops it, and
        // the main feed is on top again.
        FeedFragment tagFeed = top(FeedFragment.class);
        assertEquals("#cake", ((TextView) tagFeed.getView().findViewById(R.id.txt_feed_title)).getText().toString());
        assertEquals(1, count(tagFeed, R.id.rcv_feed_list));
        activity.onBackPressed();
        idle();
        assertEquals(feed, top(FeedFragment.class));

        // The spans were taken before the tag feed opened, so they still work after it closed.
        tags[1].onClick(caption);
        idle();
        View haha = row(top(FeedFragment.class), R.id.rcv_feed_list, 0);
        // Under #meme the post's like button reads "Haha", and the not-funny button raises its
        // total to 1.
        assertEquals("Haha", ((TextView) haha.findViewById(R.id.txt_item_social_like_btn)).getText().toString());
        haha.findViewById(R.id.btn_item_social_not_funny).performClick();
        idle();
        assertEquals("1", ((TextView) row(top(FeedFragment.class), R.id.rcv_feed_list, 0)
                .findViewById(R.id.txt_item_social_not_funny_total)).getText().toString());
    }

    @Test
    public void feedShowsAPageWithAdSlotsThenTheNextPageAtTheFooter() throws Exception {
        signIn("twitter:alice");
        // Writes twelve posts, p100 to p111, straight to the database with the signed-in user as
        // author.
        for (int i = 0; i < 12; i++) {
            Post post = new Post();
            post.postId = "p" + (100 + i);
            post.author = AppConfig.currentUser;
            post.caption = "post " + i;
            post.dateTime = -1000 - i;
            FirebaseDatabase.getInstance().getReference("posts").child(post.postId).setValue(post);
        }
        FeedFragment feed = openFeed();
        // The first page holds 10 posts, one ad slot and the footer, 12 items in all.
        assertEquals(10 + 1 + 1, count(feed, R.id.rcv_feed_list));
        RecyclerView list = feed.getView().findViewById(R.id.rcv_feed_list);
        // Positions 4 and 5 differ in view type, so an ad slot sits among the first page's rows.
        assertTrue(list.getAdapter().getItemViewType(5) != list.getAdapter().getItemViewType(4));
        // Scrolling the footer at position 11 into view and laying out loads the next page: the
        // count becomes 14, that is 12 posts plus two other rows.
        list.scrollToPosition(11);
        lay(list);
        idle();
        assertEquals(12 + 2, count(feed, R.id.rcv_feed_list));
    }

    @Test
    public void ownPostIsDeletedAfterConfirmAndOthersAreFollowed() throws Exception {
        Post post = alicePostsThenBobSignsIn("Cake");
        FeedFragment feed = openFeed();
        View follow = row(feed, R.id.rcv_feed_list, 0).findViewById(R.id.btn_item_social_follow);
        // On another user's post the edit menu is hidden and follow is offered; following writes
        // to the author's record, and the button then reads the "following" string.
        assertEquals(View.GONE, row(feed, R.id.rcv_feed_list, 0).findViewById(R.id.imv_item_social_edit_post).getVisibility());
        follow.performClick();
        idle();
        assertTrue(db("users/twitter:alice").getValue(User.class).isFollowedByUser("twitter:bob"));
        assertEquals(activity.getString(R.string.following),
                ((TextView) row(feed, R.id.rcv_feed_list, 0).findViewById(R.id.btn_item_social_follow)).getText().toString());

        // After switching back to the author and refreshing, the edit menu shows. Its first popup
        // item deletes, but only once the dialog is confirmed, so the post still exists before
        // that.
        signIn("twitter:alice");
        feed.refreshFeed();
        idle();
        row(feed, R.id.rcv_feed_list, 0).findViewById(R.id.imv_item_social_edit_post).performClick();
        tapPopupItem();
        assertTrue(db("posts/" + post.postId).exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(db("posts/" + post.postId).exists());
        // The deleted post also leaves the adapter, which ends with 0 items and no footer.
        assertEquals(0, count(feed, R.id.rcv_feed_list));
    }

    @Test
    public void likeTotalsListTheUsersWhoLiked() throws Exception {
        alicePostsThenBobSignsIn("Cake");
        FeedFragment feed = openFeed();
        row(feed, R.id.rcv_feed_list, 0).findViewById(R.id.btn_item_social_like).performClick();
        idle();
        // Tapping the like total opens a list of likers holding one row, the current user.
        row(feed, R.id.rcv_feed_list, 0).findViewById(R.id.txt_item_social_like_total).performClick();
        idle();
        SearchResultsFragment likers = top(SearchResultsFragment.class);
        View bob = row(likers, R.id.rcv_search_list, 0);
        assertEquals(AppConfig.currentUser.name, ((TextView) bob.findViewById(R.id.txt_search_item_title)).getText().toString());
        assertEquals(1, count(likers, R.id.rcv_search_list));
    }

    @Test
    public void searchResultsShowPostsAndMemesOfTheirIds() throws Exception {
        Post post = alicePostsThenBobSignsIn("Cake");
        // Writes a meme record field by field under memes/m1.
        FirebaseDatabase.getInstance().getReference("memes/m1/title").setValue("Cat");
        FirebaseDatabase.getInstance().getReference("memes/m1/fileName").setValue("meme1.png");
        // Results are built from a list of post ids and a list of meme ids: the post comes first
        // and the meme second, and tapping the post row opens a feed of just that post.
        SearchResultsFragment results = FragmentRouter.showSearchResults(activity, R.id.fml_main_notification_fragment, 0,
                new ArrayList<>(Arrays.asList(post.postId)), new ArrayList<>(Arrays.asList("m1")), false);
        idle();
        assertEquals("Cake", ((TextView) row(results, R.id.rcv_search_list, 0).findViewById(R.id.txt_search_item_text)).getText().toString());
        assertEquals("Cat", ((TextView) row(results, R.id.rcv_search_list, 1).findViewById(R.id.txt_search_item_title)).getText().toString());
        row(results, R.id.rcv_search_list, 0).performClick();
        idle();
        assertEquals(1, count(top(FeedFragment.class), R.id.rcv_feed_list));
    }

    @Test
    public void imageOpensFullScreenAndBackClosesIt() throws Exception {
        Post post = alicePostsThenBobSignsIn("Cake");
        FeedFragment feed = openFeed();
        // Fullscreen hides the main navigation bar, and its back button closes it and shows the
        // bar again.
        row(feed, R.id.rcv_feed_list, 0).findViewById(R.id.imv_item_social_preview).performClick();
        idle();
        FullscreenImageFragment full = FragmentRouter.findFullScreenSocial(activity);
        assertNotNull(full.getView().findViewById(R.id.imv_fullscreen_social));
        assertEquals(View.GONE, activity.findViewById(R.id.fml_main_navigation_bar).getVisibility());
        full.getView().findViewById(R.id.imb_fullscreen_social_back).performClick();
        idle();
        assertNull(FragmentRouter.findFullScreenSocial(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fml_main_navigation_bar).getVisibility());
    }

    @Test
    public void screensCloseOnAHostThatIsNotMainActivity() {
        // A bare FragmentActivity host, to check that both screens close without MainActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FullscreenImageFragment full = new FullscreenImageFragment();
        CommentFragment comments = new CommentFragment();
        comments.setPostData(new Post(), null, 0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, full)
                .add(android.R.id.content, comments).commitNow();
        // closeFullscreen returns true and handleBackPress returns false here, yet both fragments
        // are gone once the looper idles.
        assertTrue(full.closeFullscreen());
        assertFalse(comments.handleBackPress());
        idle();
        assertTrue(host.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void aCommentWithoutAUserOpensNoProfileWhenSignedOut() {
        Post post = new Post();
        Comment comment = new Comment();
        comment.content = "Hi";
        post.commentList.add(comment);
        CommentFragment comments = new CommentFragment();
        // The comment has no user, so tapping its name while signed out must open no profile and
        // must not throw.
        comments.setPostData(post, null, 0);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, comments).commitNow();
        row(comments, R.id.rcv_comment_social_list, 0).findViewById(R.id.txt_comment_item_name).performClick();
        idle();
        assertNull(top(UserProfileFragment.class));
    }

    @Test
    public void feedAdapterFooterAndRemovalKeepTheListConsistent() {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Post post = new Post();
            post.caption = "p" + i;
            items.add(post);
        }
        SocialFeedAdapter adapter = new SocialFeedAdapter(items, activity);
        // With a bottom item, the three posts plus the footer make 4 rows.
        adapter.setHasBottomItem(true);
        RecyclerView list = laidOut(adapter);
        assertEquals(4, list.getChildCount());
        // Hides the footer and removes item 0. endAnimations between the two layouts finishes the
        // removal animations, so the leaving views are detached and 2 bound rows remain, with p1
        // now at position 0.
        adapter.hideBottomItem();
        adapter.removeItem(0);
        lay(list);
        list.getItemAnimator().endAnimations();
        lay(list);
        assertEquals(2, list.getChildCount());
        assertEquals("p1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.txt_item_social_caption)).getText().toString());
    }

    @Test
    public void reboundHoldersTakeTheAdAndDropAnEarlierAvatar() {
        Post post = new Post();
        post.author = new User();
        AdView ad = new AdView(activity);
        // An adapter over a post and an AdView; its holders are created under a plain FrameLayout
        // and bound directly, with no list.
        SocialFeedAdapter adapter = new SocialFeedAdapter(new ArrayList<>(Arrays.asList(post, ad)), activity);
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        ImageView avatar = row.itemView.findViewById(R.id.imv_social_avatar);
        // The avatar of another user's post bound to this holder before.
        avatar.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Binding a post whose author has no avatar resets the image to the default drawable, so a
        // reused holder does not keep an earlier user's picture.
        adapter.onBindViewHolder(row, 0);
        assertEquals(R.drawable.ic_avatar_user_2, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // Two ad holders are bound in turn to the same AdView. A view can have only one parent, so
        // the later bind moves the ad into the second holder's container.
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        RecyclerView.ViewHolder second = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(first, 1);
        adapter.onBindViewHolder(second, 1);
        assertSame(second.itemView.findViewById(R.id.ll_item_social_ad_rectangle), ad.getParent());
    }

    @Test
    public void aGifThatFailsToLoadStopsItsSpinnerAndLoadsAgainOnTheNextTap() throws Exception {
        Post post = new Post();
        // imageType 1 marks the post as a GIF, but its path points to a plain PNG, so loading it
        // as a GIF fails.
        post.imageType = 1;
        post.imagePath = Uri.fromFile(image("still.png")).toString();
        RecyclerView list = laidOut(new SocialFeedAdapter(new ArrayList<>(Arrays.asList(post)), activity));
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        View spinner = item.findViewById(R.id.lav_item_social_loading);
        item.findViewById(R.id.imv_item_social_preview).performClick();
        // The tap shows the spinner at once, on the main thread.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The load runs off the main thread, so this waits until the spinner hides. The GIF marker
        // then shows again, and a second tap starts a new load.
        waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, item.findViewById(R.id.imv_item_social_gif_loading).getVisibility());
        item.findViewById(R.id.imv_item_social_preview).performClick();
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }
}
