/*
 * Shows posts from the Firebase "posts" node as a paged list. It keeps a live listener on them and
 * re-reads the "users" node on every change, so each post carries its author's current record.
 * Each update is filtered by matches() into matched, and showPosts() copies the first shownCount
 * of them into items, with null ad slots, and tells the adapter. Taps arrive through the adapter
 * callbacks: they either write likes, follows or deletions, which the live listener picks up, or
 * open a screen in the same container and remember it in child so closeFeed() closes it first.
 */
package app.social;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.social.ui.FragmentRouter;
import app.store.DialogHelper;
import cas.happy.birthday.photo.frames.R;
import common.UserRepository;
import config.AppConfig;
import social.SocialFeedAdapter;
import utils.AdHelper;

/**
 * The social feed: posts from the database, newest first, a page at a time, with an ad slot
 * after every few posts. Its setters choose the posts: one post by id, a hashtag category, one
 * user's posts, a "#tag" (it matches the post's hashtags), or all. Screens opened
 * from it go into the same container, and back closes the newest of them first.
 */
public class FeedFragment extends Fragment implements SocialFeedAdapter.PostActionListener {
    /**
     * Posts added per page: shownCount starts here and grows by this much each time the footer
     * comes into view.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * An ad slot goes before every post whose index is a nonzero multiple of this, so before posts
     * 5, 10, 15 and so on.
     */
    private static final int AD_INTERVAL = 5;

    private int containerId;
    private boolean showAllPosts;
    /**
     * Passed on to the screens opened from here, and used as their container when containerId is
     * 0.
     */
    private int pageSource;
    private HashTagCategory hashTagCategory;
    private String authorId;
    private String searchText;
    private boolean loadOnStart;
    private FeedListener feedListener;
    /**
     * Posts given up front; onCreateView shows them unfiltered and starts no database listener.
     */
    private List<Post> posts;
    private String postId;
    private boolean showActions = true;
    private List<String> commentIds;
    /**
     * Kept so setBadgeVisibility can be called before the view exists; onCreateView applies it.
     */
    private int badgeVisibility = View.GONE;

    /**
     * What the adapter draws: the posts shown so far, with null entries marking ad slots.
     * showPosts rebuilds this same list in place, since the adapter was given it.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Every post that passed matches() in the last update (or the given posts), in query order;
     * only the first shownCount reach items.
     */
    private List<Post> matched = new ArrayList<>();
    private int shownCount = PAGE_SIZE;
    private SocialFeedAdapter adapter;
    private RecyclerView recyclerView;
    private View badge;
    /**
     * The newest screen opened from here; closeFeed asks it to close before the feed itself.
     */
    private Fragment child;
    /**
     * The live query and its listener are kept together so stopListening detaches exactly the one
     * that refreshFeed added.
     */
    private Query query;
    private ValueEventListener postsListener;

    public static FeedFragment newInstance(List<Post> posts, boolean loadOnStart, int containerId) {
        FeedFragment fragment = new FeedFragment();
        fragment.setPosts(posts);
        fragment.setLoadOnStart(loadOnStart);
        fragment.setContainerId(containerId);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_feed, container, false);
        view.findViewById(R.id.imb_feed_back).setOnClickListener(v -> closeFeed());
        ((TextView) view.findViewById(R.id.txt_feed_title)).setText(hashTagCategory != null ? hashTagCategory.name : searchText);
        badge = view.findViewById(R.id.vie_feed_badge);
        badge.setVisibility(badgeVisibility);
        adapter = new SocialFeedAdapter(items, getActivity());
        adapter.setListener(this);
        adapter.setShowEditButton(showActions);
        adapter.setHahaMode("#meme".equals(searchText) || "#troll".equals(searchText));
        recyclerView = view.findViewById(R.id.rcv_feed_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The next page is shown once the footer comes into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // The footer sits at position items.size(), one past the last post or ad, and
                // exists only while matched holds more than shownCount. For example, 10 posts with
                // one ad make 11 items, so the footer is position 11.
                if (matched.size() > shownCount && layoutManager.findLastVisibleItemPosition() >= items.size()) {
                    shownCount += PAGE_SIZE;
                    // Posted rather than run here, so the adapter is not changed while the
                    // RecyclerView is still inside its scroll callback.
                    rv.post(() -> showPosts());
                }
            }
        });
        // Given posts win over loading. With neither, the list stays empty until refreshFeed is
        // called after the view exists.
        if (posts != null) {
            matched = posts;
            showPosts();
        } else if (loadOnStart) {
            refreshFeed();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detached here so database updates stop arriving once the view and its list are gone.
        stopListening();
        super.onDestroyView();
    }

    private void stopListening() {
        if (query != null) {
            query.removeEventListener(postsListener);
            query = null;
        }
    }

    /**
     * Only the first filter that is set applies, in this order: post id, category, author, then
     * "#tag" text. With none set, or with showAllPosts, every post passes.
     */
    private boolean matches(Post post) {
        if (postId != null) {
            return postId.equals(post.postId);
        }
        if (hashTagCategory != null) {
            // A post belongs to the category when it shares at least one hashtag with the
            // category's list.
            return !Collections.disjoint(hashTagCategory.hashTagList, post.hashTags);
        }
        if (authorId != null) {
            return post.author != null && authorId.equals(post.author.userId);
        }
        if (!showAllPosts && !TextUtils.isEmpty(searchText)) {
            // substring(1) drops the leading '#', so "#cats" matches posts tagged "cats"; the
            // emptiness check keeps substring off an empty string.
            return post.hashTags.contains(searchText.substring(1));
        }
        return true;
    }

    /**
     * Listens to the posts; each change is read again with the authors' current records, which
     * hold their names, pictures and followers.
     */
    public void refreshFeed() {
        // Without a view there is nothing to fill, so calls before onCreateView do nothing;
        // loadOnStart covers that case.
        if (adapter == null) {
            return;
        }
        // The previous listener is dropped first, so repeated refreshes never leave two listeners
        // filling the same list.
        stopListening();
        final DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        query = root.child("posts").orderByChild("dateTime");
        postsListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot postsSnapshot) {
                // One read of all users per change, so the names, pictures and followers shown are
                // current even though each post stores its own copy of its author.
                root.child("users").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot users) {
                        List<Post> list = new ArrayList<>();
                        for (DataSnapshot snapshot : postsSnapshot.getChildren()) {
                            Post post = snapshot.getValue(Post.class);
                            // Authors missing from "users" keep the copy stored in the post.
                            if (post.author != null && users.hasChild(post.author.userId)) {
                                post.author = users.child(post.author.userId).getValue(User.class);
                            }
                            if (matches(post)) {
                                list.add(post);
                            }
                        }
                        // matched is replaced wholesale but shownCount is kept, so a live update
                        // does not shrink the list back to the first page.
                        matched = list;
                        showPosts();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * Like refreshFeed, but starting again from the first page.
     */
    public void reloadFeed() {
        shownCount = PAGE_SIZE;
        refreshFeed();
    }

    private void showPosts() {
        if (adapter == null) {
            return;
        }
        // Ad slots are left out when the remote config is not loaded, when it turns them off for
        // the feed, or when the user is premium.
        boolean ads = AppConfig.config != null && AppConfig.config.showAdsSocialFeed && !AdHelper.isPremium(getActivity());
        items.clear();
        // For example, with shownCount 20 and 25 matched, posts 0 to 19 get nulls before 5, 10 and
        // 15, giving 23 items, and the footer is on because 25 > 20.
        for (int i = 0; i < Math.min(shownCount, matched.size()); i++) {
            if (ads && i > 0 && i % AD_INTERVAL == 0) {
                items.add(null);
            }
            items.add(matched.get(i));
        }
        adapter.setHasBottomItem(matched.size() > shownCount);
        adapter.notifyDataSetChanged();
        // The listener gets every matched post, not only the ones on screen.
        if (feedListener != null) {
            feedListener.onPostsUpdated(matched);
        }
    }

    public void setBadgeVisibility(int visibility) {
        badgeVisibility = visibility;
        if (badge != null) {
            badge.setVisibility(visibility);
        }
    }

    public void showFeedAlert(String message, String title, boolean cancellable) {
        DialogHelper.showDialog(getActivity(), title, message, getString(android.R.string.ok), cancellable, false, null);
    }

    /**
     * Closes the newest screen opened from here, else the feed itself through its listener.
     */
    public void closeFeed() {
        // Back goes to the newest opened screen first; the feed closes only when none is showing.
        if (closeChild(child)) {
            return;
        }
        if (feedListener != null) {
            feedListener.onFeedClosed(false);
        } else {
            // With no listener, the feed removes itself from its parent's fragment manager.
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /** Closes a screen that is showing; false when there is none. */
    static boolean closeChild(Fragment child) {
        // A screen that is gone or hidden counts as none, so a stale child does not swallow the
        // back press.
        if (child == null || !child.isVisible()) {
            return false;
        }
        // A nested feed runs its own closeFeed, which again closes its newest screen first, so
        // back unwinds one level at a time. The last branch handles the full-screen image.
        if (child instanceof CommentFragment) {
            ((CommentFragment) child).handleBackPress();
        } else if (child instanceof FeedFragment) {
            ((FeedFragment) child).closeFeed();
        } else if (child instanceof SearchResultsFragment) {
            ((SearchResultsFragment) child).closeSearch();
        } else if (child instanceof UserProfileFragment) {
            ((UserProfileFragment) child).onBackPressed();
        } else {
            ((FullscreenImageFragment) child).closeFullscreen();
        }
        return true;
    }

    private int container() {
        // A containerId of 0 means unset, so pageSource serves as the container id instead.
        return containerId != 0 ? containerId : pageSource;
    }

    /** A user who is not signed in is sent to the register screen, after which the feed refreshes. */
    private boolean signedIn() {
        // When signed out, registration starts and false is returned, so the tap that called this
        // does nothing more. A successful sign-in refreshes the feed.
        if (AppConfig.currentUser == null) {
            FragmentRouter.showRegister(getActivity(), new SocialRegisterFragment.SocialLoginListener() {
                @Override
                public void onSuccess() {
                    refreshFeed();
                }

                @Override
                public void onFailure() {
                }
            }, pageSource);
        }
        return AppConfig.currentUser != null;
    }

    /** Adds or removes the signed-in user in a list of user ids of the post; true when added. */
    private boolean toggle(Post post, String listName, List<String> ids) {
        // Only called after signedIn(), so currentUser is set.
        String userId = AppConfig.currentUser.userId;
        // Decided from the post's local list. For example, likedList ["a"] with user "a" gives add
        // false and writes null, deleting the entry. The live posts listener then brings the
        // updated list back.
        boolean add = !ids.contains(userId);
        FirebaseDatabase.getInstance().getReference("posts").child(post.postId).child(listName).child(userId)
                .setValue(add ? userId : null);
        return add;
    }

    private void openFeed(String text) {
        // A nested feed filtered by the given "#tag" text opens in the same container. Its
        // listener removes it on close, and child makes back close it first.
        final FeedFragment feed = new FeedFragment();
        feed.setContainerId(container());
        feed.setPageSource(pageSource);
        feed.setSearchText(text);
        feed.setLoadOnStart(true);
        feed.setFeedListener(new FeedListener() {
            @Override
            public void onFeedClosed(boolean back) {
                getParentFragmentManager().beginTransaction().remove(feed).commit();
            }

            @Override
            public void onPostsUpdated(List<Post> list) {
            }
        });
        FragmentRouter.attachFragment(getActivity(), container(), feed);
        child = feed;
    }

    @Override
    public void onPostClicked(Post post, int position) {
        // Shows the post's image full screen and remembers it for back.
        child = FragmentRouter.showFullScreenSocial(getActivity(), container(), post.imagePath);
    }

    @Override
    public void onHahaClicked(List<String> tags, Post post, int position) {
        if (signedIn()) {
            // The result of toggle is ignored, so no notification follows.
            toggle(post, "notFunnyList", post.notFunnyList);
        }
    }

    @Override
    public void onHashTagClicked(String tag) {
        openFeed("#" + tag);
    }

    @Override
    public void onHashTagSelected(String text) {
        openFeed("#" + text);
    }

    @Override
    public void onEditPostClicked(View view, final Post post, int position, List<String> tags) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.edit_post_menu, popupMenu.getMenu());
        // Any item in the menu leads to the delete confirmation. Confirming removes the whole post
        // node, and the live listener drops it from the list.
        popupMenu.setOnMenuItemClickListener((MenuItem item) -> {
            DialogHelper.showDialog(getActivity(), getString(R.string.confirm_dialog_button),
                    getString(R.string.feed_delete_post_message), getString(R.string.delete_dialog_button), true, true,
                    (DialogInterface dialog, int which) ->
                            FirebaseDatabase.getInstance().getReference("posts").child(post.postId).removeValue());
            return true;
        });
        popupMenu.show();
    }

    @Override
    public void onLikeTotalClicked(Post post, int position) {
        // Lists the users who liked the post, from a copy of likedList.
        child = FragmentRouter.showSearchResults(getActivity(), container(), pageSource,
                new ArrayList<>(post.likedList), new ArrayList<String>(), false);
    }

    @Override
    public void onCommentClicked(Post post, int position) {
        if (signedIn()) {
            // commentIds tells the detail screen which comments to highlight.
            child = FragmentRouter.showPostDetail(getActivity(), container(), pageSource, post, position, commentIds, true);
        }
    }

    @Override
    public void onLikeClicked(Post post, int position) {
        // The && chain notifies the author only when the like was added, not removed, and only
        // when the author is known.
        if (signedIn() && toggle(post, "likedList", post.likedList) && post.author != null) {
            UserRepository.notifyUser(post.author.userId, 3, post.postId, AppConfig.currentUser, null);
        }
    }

    @Override
    public void onFollowClicked(Post post, int position) {
        if (!signedIn() || post.author == null) {
            return;
        }
        User author = post.author;
        String userId = AppConfig.currentUser.userId;
        // remove() returns true when the user already followed, so that case unfollows; otherwise
        // the user is added. The whole followers list is then written back.
        boolean follow = !author.followers.remove(userId);
        if (follow) {
            author.followers.add(userId);
        }
        FirebaseDatabase.getInstance().getReference("users").child(author.userId).child("followers").setValue(author.followers);
        if (follow) {
            UserRepository.notifyUser(author.userId, 4, null, AppConfig.currentUser, null);
        }
        // Refreshed so the re-read author records show the new follower state.
        refreshFeed();
    }

    @Override
    public void onPostWithoutAuthor(final Post post, int position) {
        // Posted so matched and items are not changed while the adapter is still binding. The next
        // database update rebuilds matched and may include the post again.
        recyclerView.post(() -> {
            matched.remove(post);
            showPosts();
        });
    }

    @Override
    public void onAuthorClicked(Post post, int position) {
        // A one-element array lets the close callback remove the profile that this same call
        // returns.
        final UserProfileFragment[] profile = new UserProfileFragment[1];
        // post.author is used without a null check here.
        profile[0] = FragmentRouter.showProfileWithListener(getActivity(), post.author, post.author.userId, container(),
                pageSource, null, false, false, () -> getParentFragmentManager().beginTransaction().remove(profile[0]).commit());
        child = profile[0];
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setShowAllPosts(boolean showAllPosts) {
        this.showAllPosts = showAllPosts;
    }

    public void setPageSource(int pageSource) {
        this.pageSource = pageSource;
    }

    public void setHashTagCategory(HashTagCategory hashTagCategory, int tagId) {
        this.hashTagCategory = hashTagCategory;
    }

    /** The user (by id) whose posts are listed. */
    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setLoadOnStart(boolean loadOnStart) {
        this.loadOnStart = loadOnStart;
    }

    public void setFeedListener(FeedListener feedListener) {
        this.feedListener = feedListener;
    }

    /** Posts to show instead of loading them; null loads from the database. */
    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    /** Comments to highlight when the post's comments are opened. */
    public void setCommentIds(List<String> commentIds) {
        this.commentIds = commentIds;
    }

    /*
     * What the callers also pass, and this feed shows the same whatever the value: the current
     * user comes from AppConfig, comments stay open (the highlighted ones are shown in them),
     * owners always show, and the layout has no padding or log event to change.
     */
    public void setCurrentUserId(int currentUserId) {
    }

    public void setAllowComments(boolean allowComments) {
    }

    public void setPageSourceId(int pageSourceId) {
    }

    public void setShowOwnerInfo(boolean showOwnerInfo) {
    }

    public void setFeedType(int feedType) {
    }

    public void setNoPadding(boolean noPadding) {
    }

    public void setLogEvent(String logEvent) {
    }

    public void setUserIds(List<String> userIds) {
    }

    /**
     * closeFeed calls onFeedClosed with false when no opened screen is left to close.
     * onPostsUpdated follows every render and gets the full matched list.
     */
    public interface FeedListener {
        void onFeedClosed(boolean back);

        void onPostsUpdated(List<Post> posts);
    }
}
