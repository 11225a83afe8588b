/*
 * Runs MainActivity's signed-in features under Robolectric against the Firebase database and auth
 * used in tests. Sign-in is driven by clicks, with the result of each sign-in request fed back by
 * hand. AppConfig.currentUser and AppConfig.config are static and outlive any activity, so setUp
 * clears them before building a new MainActivity. Tests read stored records back through db() and
 * compare them with the UI. Every step is followed by idle(), so that database callbacks and
 * fragment transactions posted to the main looper run before the next assertion.
 */
package app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import app.social.ui.FragmentRouter;
import cas.happy.birthday.photo.frames.R;
import common.UserRepository;
import config.AppConfig;

/**
 * The signed-in social part from MainActivity: sign-in (Twitter, Google), profile, edit, follow
 * notifications, leader board, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialAccountTest {
    /**
     * Kept so that a test can drive the lifecycle past setup, as the notification expiry test does
     * when it destroys the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Otherwise these statics would carry a user or a config from an earlier test into this
        // one.
        AppConfig.currentUser = null;
        AppConfig.config = null;
        // The Twitter app package is registered with the shadow package manager after setup, so
        // the package manager reports it as installed when the register screen's Twitter sign-in
        // runs.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        idle();
    }

    private static void idle() {
        // Database callbacks are delivered on the main looper, so every read or write needs this
        // 500 ms of looper time before its result can be seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * A single read. The anonymous listener writes into a one-element array, because a captured
     * local must be effectively final. The value is set only once idle() runs the callback; it
     * stays null if the read is cancelled or not delivered within that window.
     */
    private Object db(String path) {
        final Object[] value = new Object[1];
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
     * Maps the snapshot to the given model class; this throws a NullPointerException when the read
     * returned nothing.
     */
    private <T> T db(String path, Class<T> type) {
        return ((DataSnapshot) db(path)).getValue(type);
    }

    /** Opens the profile tab while signed out (the register screen) and returns the Twitter result. */
    private void signInWithTwitter(String token, int resultCode) {
        click(R.id.btn_main_profile);
        assertNotNull(FragmentRouter.findRegister(activity));
        click(R.id.rlt_social_register_twitter);
        // The sign-in request is recorded, not run. receiveResult then hands the activity a result
        // with the given code, the token under "tk" and a fixed secret under "ts".
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Signing in again with the same token returns the same user, as the follow test shows by
        // comparing user ids.
        shadowOf(activity).receiveResult(request, resultCode, new Intent().putExtra("tk", token).putExtra("ts", "secret"));
        idle();
    }

    /**
     * Signs out at three levels: the activity's profile listener, Firebase auth, and the static
     * user the app reads as signed in. Fragments are left alone, so callers close the profile
     * themselves.
     */
    private void signOut() {
        activity.detachProfileListener();
        FirebaseAuth.getInstance().signOut();
        AppConfig.currentUser = null;
    }

    private UserProfileFragment profile() {
        return FragmentRouter.findProfile(activity);
    }

    /** Clicks "OK" on the shown "You have new notifications" snackbar: the notification list opens. */
    private NotificationFragment openNotificationsFromSnackbar() {
        // Collects every view in the window whose text is "OK", and clicks only the one whose
        // parent is a SnackbarContentLayout, which is the snackbar's action. Returns null when no
        // snackbar is shown, which the first test uses to prove that none appeared.
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, "OK", View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.getParent() instanceof SnackbarContentLayout) {
                view.performClick();
                idle();
                // After the click the notification list sits in the notification container; the
                // cast throws if some other fragment is there.
                return (NotificationFragment) activity.getSupportFragmentManager()
                        .findFragmentById(R.id.fml_main_notification_fragment);
            }
        }
        return null;
    }

    private String text(Activity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void twitterSignInOpensOwnProfile() {
        signInWithTwitter("alice-token", Activity.RESULT_OK);
        // Sign-in also loads the remote Config into AppConfig.config, which setUp had cleared.
        assertNotNull("the gate loaded the remote Config", AppConfig.config);
        User user = AppConfig.currentUser;
        assertNotNull(user);
        // The record written under users/<userId> has the same name as the user held in memory.
        assertEquals(user.name, db("users/" + user.userId, User.class).name);
        assertNull(FragmentRouter.findRegister(activity));
        assertTrue(profile().isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fml_main_profile_fragment).getVisibility());
        assertEquals(user.name, text(activity, R.id.txt_profile_name));
        // On the user's own profile the edit button shows and the follow button is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_profile_edit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_profile_follow).getVisibility());
        assertNull("no unseen notification, no snackbar", openNotificationsFromSnackbar());
    }

    @Test
    public void googleSignInThenEditProfile() {
        click(R.id.btn_main_profile);
        click(R.id.rlt_social_register_google);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Builds a GoogleSignInAccount by writing a few fields with SafeParcelWriter and reading
        // them back through CREATOR. The string "google-id-token" goes in field 3 and field 10
        // holds an empty scope list.
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.writeString(parcel, 3, "google-id-token", false);
        SafeParcelWriter.writeTypedList(parcel, 10, new ArrayList<Scope>(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Rewinds the parcel so that createFromParcel reads from the object header.
        parcel.setDataPosition(0);
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        // The account goes back under the "googleSignInAccount" extra of the result intent.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        idle();
        User user = AppConfig.currentUser;
        assertNotNull(user);
        assertTrue(profile().isVisible());

        click(R.id.btn_profile_edit);
        ((EditText) activity.findViewById(R.id.edt_profile_editing_name)).setText("Grace");
        // Saving writes the new name to the user's record, closes the editing screen, and updates
        // the profile that is showing.
        click(R.id.btn_profile_editing_save);
        assertNull(FragmentRouter.findProfileEditing(activity));
        assertEquals("Grace", db("users/" + user.userId, User.class).name);
        assertEquals("Grace", text(activity, R.id.txt_profile_name));
    }

    @Test
    public void followNotifiesTheOtherUser() {
        signInWithTwitter("alice-token", Activity.RESULT_OK);
        final User alice = AppConfig.currentUser;
        // Signs out and closes the profile, so that the next tap on the profile tab shows the
        // register screen again.
        signOut();
        FragmentRouter.findProfile(activity).closeProfile();
        idle();

        // Bob signs in and follows Alice from her profile (as the feed opens an author's profile).
        signInWithTwitter("bob-token", Activity.RESULT_OK);
        User bob = AppConfig.currentUser;
        FragmentRouter.showProfileWithListener(activity, alice, alice.userId, R.id.fml_main_feeds_fragment,
                R.id.fml_main_register_fragment, null, false, false, null);
        idle();
        UserProfileFragment aliceProfile = (UserProfileFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fml_main_feeds_fragment);
        aliceProfile.getView().findViewById(R.id.btn_profile_follow).performClick();
        idle();
        // The follow is stored on the followed user's record, keyed by the follower's id.
        assertTrue(db("users/" + alice.userId, User.class).isFollowedByUser(bob.userId));
        aliceProfile.closeProfile();
        signOut();
        FragmentRouter.findProfile(activity).closeProfile();
        idle();

        // Alice signs in again and sees Bob's follow in her notifications; it opens Bob's profile.
        signInWithTwitter("alice-token", Activity.RESULT_OK);
        assertEquals(alice.userId, AppConfig.currentUser.userId);
        // Signing in with an unseen follow notification brings up the snackbar, and its OK opens a
        // list holding just that one row.
        assertNotNull(openNotificationsFromSnackbar());
        RecyclerView list = activity.findViewById(R.id.rcv_social_list_notification);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(bob.name + " started following you", ((TextView) row.findViewById(R.id.txt_notification_content)).getText().toString());
        row.performClick();
        idle();
        // Tapping the row marks the stored notification as seen and opens the follower's profile
        // in the notification container.
        assertTrue(db("users/" + alice.userId, User.class).notificationsList.get(0).seen);
        UserProfileFragment bobProfile = (UserProfileFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fml_main_notification_fragment);
        assertEquals(bob.name, ((TextView) bobProfile.getView().findViewById(R.id.txt_profile_name)).getText().toString());
    }

    @Test
    public void likeNotificationOpensThePost() {
        signInWithTwitter("alice-token", Activity.RESULT_OK);
        User alice = AppConfig.currentUser;
        click(R.id.btn_main_home);
        // The post is written straight to posts/p1, with the signed-in user as its author.
        Post post = new Post();
        post.postId = "p1";
        post.author = alice;
        post.caption = "Cake!";
        FirebaseDatabase.getInstance().getReference("posts/p1").setValue(post);
        User bob = new User();
        bob.userId = "bob";
        bob.name = "Bob";
        // notifyUser with type 3 adds a notification from a user object that has no auth account;
        // the row text below shows that type 3 reads as a like.
        UserRepository.notifyUser(alice.userId, 3, "p1", bob, null);
        idle();
        NotificationFragment notifications = openNotificationsFromSnackbar();
        View row = ((RecyclerView) activity.findViewById(R.id.rcv_social_list_notification)).getChildAt(0);
        assertEquals("Bob liked your post", ((TextView) row.findViewById(R.id.txt_notification_content)).getText().toString());
        row.performClick();
        idle();
        FeedFragment feed = (FeedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fml_main_notification_fragment);
        assertTrue(feed.isVisible());
        assertEquals("Cake!", text(activity, R.id.txt_item_social_caption));
        // Back closes the post's feed and leaves the notification list visible underneath.
        activity.onBackPressed();
        idle();
        assertFalse(feed.isAdded());
        assertTrue(notifications.isVisible());
    }

    @Test
    public void leaderBoardRanksUsersByTheLikesOfTheirPosts() {
        // Creates 21 users, ua to uu, each with one post. User i gets i+1 likes while i is below
        // 20, and the i < 20 guard gives user 20 none. So user 19 ranks first with 20 likes, and
        // user 20 comes last, alone on the second page at rank 21.
        for (int i = 0; i < 21; i++) {
            User user = new User();
            user.userId = "u" + (char) ('a' + i);
            user.name = "User " + i;
            FirebaseDatabase.getInstance().getReference("users/" + user.userId).setValue(user);
            Post post = new Post();
            post.author = user;
            for (int j = 0; i < 20 && j <= i; j++) {
                post.likedList.add("liker" + j);
            }
            FirebaseDatabase.getInstance().getReference("posts/p" + (char) ('a' + i)).setValue(post);
        }
        click(R.id.btn_main_leader_board);
        LeaderBoardFragment board = FragmentRouter.findLeaderBoard(activity);
        assertTrue(board.isVisible());
        RecyclerView list = activity.findViewById(R.id.rcv_leader_board_list);
        // The first page is full; since 21 users leave exactly one row for page 1, PAGE_SIZE works
        // out to 20 here.
        assertEquals(LeaderBoardFragment.PAGE_SIZE, list.getAdapter().getItemCount());
        assertEquals("User 19", ((TextView) list.getChildAt(0).findViewById(R.id.txt_leader_board_name)).getText().toString());
        assertEquals("20 likes", ((TextView) list.getChildAt(0).findViewById(R.id.txt_leader_board_score)).getText().toString());
        // Pages are numbered from 0, so page 1 is the second page, and its rank column goes on
        // from 21.
        board.setPageNumber(1);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("21", ((TextView) list.getChildAt(0).findViewById(R.id.txt_leader_board_rank)).getText().toString());
        assertEquals("User 20", ((TextView) list.getChildAt(0).findViewById(R.id.txt_leader_board_name)).getText().toString());

        board.closeLeaderBoard();
        idle();
        assertNull(FragmentRouter.findLeaderBoard(activity));
    }

    @Test
    public void leaderBoardOffShowsTheMaintenanceDialog() {
        // Turns the leader board off in the remote config before the tab is tapped, so a
        // Maintenance dialog shows instead of the board.
        FirebaseDatabase.getInstance().getReference("config/leaderBoardActive").setValue(false);
        click(R.id.btn_main_leader_board);
        assertNull(FragmentRouter.findLeaderBoard(activity));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals("Maintenance", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void tabsStayClosedWithoutTheRemoteConfig() {
        // With no config node, Config cannot be loaded. No screen opens, the progress overlay is
        // hidden again, and the connection toast shows.
        FirebaseDatabase.getInstance().getReference("config").removeValue();
        click(R.id.btn_main_leader_board);
        assertNull(AppConfig.config);
        assertNull(FragmentRouter.findLeaderBoard(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.rlt_dialog_progress).getVisibility());
        assertEquals(activity.getString(R.string.connect_internet_problem), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockedUserIsSignedOut() {
        signInWithTwitter("mallory-token", Activity.RESULT_OK);
        String uid = AppConfig.currentUser.userId;
        // A reportStatus of 1 on the user's record is treated as blocked at the next sign-in: both
        // AppConfig and Firebase auth end up signed out, and the block dialog shows instead of the
        // profile.
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/reportStatus").setValue(1);
        signOut();
        profile().closeProfile();
        idle();

        signInWithTwitter("mallory-token", Activity.RESULT_OK);
        assertNull(AppConfig.currentUser);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.block_user_title), shadowOf(dialog).getTitle().toString());
        assertNull(profile());
        // Confirming the dialog also closes the register screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FragmentRouter.findRegister(activity));
    }

    @Test
    public void cancelledSignInFailsAndClosesTheRegisterScreen() {
        // A cancelled result with no token fails sign-in with the login_fail text plus ":
        // Authorize failed.", and closes the register screen without opening a profile.
        signInWithTwitter(null, Activity.RESULT_CANCELED);
        assertNull(AppConfig.currentUser);
        assertEquals(activity.getString(R.string.login_fail) + ": Authorize failed.", ShadowToast.getTextOfLatestToast());
        assertNull(FragmentRouter.findRegister(activity));
        assertNull(profile());
    }

    @Test
    public void expiredNotificationsAreDroppedOnDestroy() {
        signInWithTwitter("alice-token", Activity.RESULT_OK);
        User user = AppConfig.currentUser;
        long now = System.currentTimeMillis();
        // Three dates: 0, one second ago, and one minute past the expiry window. Only the last is
        // older than now minus getNotificationExpiry() and gets dropped, and date 0 is kept.
        long[] dates = {0, now - 1000, now - AppConfig.getNotificationExpiry() - 60000};
        for (int i = 0; i < dates.length; i++) {
            // These are added only to the in-memory user; nothing is written to the database here.
            user.notificationsList.add(new Notification("n" + i, 4, null, new ArrayList<>(), dates[i], false));
        }
        // Driving the activity to destroy is what writes the list back without expired entries, so
        // the database then holds n0 and n1 in their original order.
        controller.pause().stop().destroy();
        idle();
        User stored = db("users/" + user.userId, User.class);
        assertEquals(2, stored.notificationsList.size());
        assertEquals("n0", stored.notificationsList.get(0).notificationId);
        assertEquals("n1", stored.notificationsList.get(1).notificationId);
    }
}
