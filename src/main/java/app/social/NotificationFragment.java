/*
 * Lists the current user's notifications, each merged into a deduplicated user list and sorted
 * newest first, and opens a target screen on tap. A type 4 notification opens a profile for one
 * user, loaded asynchronously, or a user list for several. Types 1, 2 and 3 open a single-post
 * feed seeded with the unseen user and comment ids of the notifications on that post. A tap marks
 * the row seen in the displayed copy and in AppConfig.currentUser, which is then saved. The back
 * button first closes an open child screen; when none is visible, it marks everything seen, saves
 * and removes this fragment.
 */
package app.social;

import config.AppConfig;
import app.social.ui.FragmentRouter;
import binding.BaseNotificationBinding;
import cas.happy.birthday.photo.frames.R;
import common.UserRepository;
import social.NotificationAdapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationFragment extends Fragment implements NotificationAdapter.NotificationListener {

    private BaseNotificationBinding binding;
    /**
     * A copy of the user's raw notification list taken in onCreateView; onNotificationClick
     * searches it for other notifications on the same post, unlike the merged copies the adapter
     * shows.
     */
    private List<Notification> notifications;
    private NotificationAdapter notificationAdapter;

    private FragmentActivity activity;
    private UserProfileFragment profileFragment;
    private FeedFragment postDetailFragment;
    private SearchResultsFragment userListFragment;

    /**
     * Cleared while a profile load is in flight so that repeated taps start no second load; both
     * load callbacks set it back.
     */
    private boolean profileLoadAllowed = true;
    private int pageSource;
    private int pageSourceId;
    private boolean noPadding;

    /**
     * Matches on userId only; returns false for an empty list.
     */
    private boolean containsUser(UserForNotification u, List<UserForNotification> users) {
        boolean contain = false;
        for (UserForNotification user : users) {
            if (user.userId.equals(u.userId)) {
                contain = true;
                break;
            }
        }

        return contain;
    }

    private boolean hasUnseen(List<UserForNotification> users) {
        boolean unseen = false;
        for (UserForNotification user : users) {
            if (!user.seen) {
                unseen = true;
                break;
            }
        }

        return unseen;
    }

    /**
     * notification may be a merged copy from the adapter, so the entry to change is found in the
     * stored list by notificationId. Saving happens only when a match was found, and every entry
     * with that id is marked.
     */
    private void markSeen(Notification notification) {
        if (AppConfig.currentUser != null) {
            boolean pushUpdate = false;
            List<Notification> list = AppConfig.currentUser.notificationsList;

            for (Notification n : list) {
                if(n.notificationId.equals(notification.notificationId)){
                    n.seen = true;
                    pushUpdate = true;
                }
            }

            if (pushUpdate) {
                UserRepository.saveUser(AppConfig.currentUser);
            }
        }
    }

    /**
     * Changes only the object passed in, which is the adapter's copy, so the row redraws as seen
     * before markSeen updates the stored list.
     */
    private void markSeenAndRefresh(Notification notification, int position) {
        notification.seen = true;
        refreshItem(position);
    }

    /**
     * Marks each notification and each of its users seen in the stored list and saves at most
     * once, only when something changed, so a back press with nothing unseen writes nothing.
     */
    private void markAllSeen() {
        if (AppConfig.currentUser != null) {
            boolean pushUpdate = false;
            List<Notification> list = AppConfig.currentUser.notificationsList;

            for (Notification notification : list) {
                if (!notification.seen) {
                    notification.seen = true;
                    pushUpdate = true;
                }

                List<UserForNotification> subList = notification.listUser;

                for (UserForNotification sub : subList) {
                    if (!sub.seen) {
                        sub.seen = true;
                        pushUpdate = true;
                    }
                }
            }

            if (pushUpdate) {
                UserRepository.saveUser(AppConfig.currentUser);
            }
        }

    }

    /**
     * The loading view stands in for the list both when no user is loaded and when there is
     * nothing to show; it replaces the recycler view rather than overlaying it.
     */
    private void setLoadingState(boolean isLoading) {
        if (isLoading) {
            binding.loadingContainer.setVisibility(View.VISIBLE);
            binding.loadingAnimation.setAnimation("em.json");
            binding.loadingAnimation.loop(true);
            binding.loadingAnimation.setScale(1.8f);
            binding.loadingAnimation.playAnimation();
            binding.recyclerView.setVisibility(View.GONE);
        } else {
            binding.loadingContainer.setVisibility(View.GONE);
            binding.loadingAnimation.cancelAnimation();
            binding.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_social_notification, container, false);
        activity = getActivity();

        if (AppConfig.currentUser == null) {
            setLoadingState(true);
        } else {
            // Copied before the loop so that the raw, unmerged lists stay available for the post
            // lookup in onNotificationClick.
            notifications = new ArrayList<>(AppConfig.currentUser.notificationsList);

            List<Notification> sorterList = new ArrayList<>();

            // Walks notifications and their users from last to first, so the later entry of a
            // repeated user is the one kept. For users [A seen, B unseen, B unseen, C unseen], the
            // merged list is [C, B]: A is dropped because another user is unseen, and the second B
            // is a duplicate. The merged list goes into a new Notification, leaving the stored one
            // untouched.
            for (int i = AppConfig.currentUser.notificationsList.size() - 1; i >= 0; i--) {
                Notification notification = AppConfig.currentUser.notificationsList.get(i);

                // One entry per user; only the unseen ones when any user is unseen
                boolean hasUnseen = hasUnseen(notification.listUser);
                List<UserForNotification> sub = new ArrayList<>();

                for (int j = notification.listUser.size() - 1; j >= 0; j--) {
                    UserForNotification user = notification.listUser.get(j);

                    if (hasUnseen) {
                        if (!user.seen && !containsUser(user, sub)) {
                            sub.add(user);
                        }
                    } else {
                        if (!containsUser(user, sub)) {
                            sub.add(user);
                        }
                    }
                }

                sorterList.add(new Notification(notification.notificationId,
                        notification.type,
                        notification.postId,
                        sub,
                        notification.dateTime,
                        notification.seen));
            }

            // The list is shown when there are two or more notifications, or one whose merged user
            // list is not empty; a single notification with no users counts as nothing to show.
            if (sorterList.size() > 0 && (sorterList.size() != 1 || sorterList.get(0).listUser.size() > 0)) {
                setLoadingState(false);

                // Orders by dateTime, largest first; equal times keep their relative order because
                // Collections.sort is stable.
                Collections.sort(sorterList, new Comparator<Notification>() {
                    @Override
                    public int compare(Notification n1, Notification n2) {
                        if (n1.getDateTime() > n2.getDateTime()) {
                            return -1;
                        } else if (n1.getDateTime() < n2.getDateTime()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });

                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                binding.recyclerView.setHasFixedSize(true);
                binding.recyclerView.setLayoutManager(layoutManager);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity,
                        layoutManager.getOrientation());
                binding.recyclerView.addItemDecoration(dividerItemDecoration);
                notificationAdapter = new NotificationAdapter(activity, sorterList);
                notificationAdapter.setListener(this);
                binding.recyclerView.setAdapter(notificationAdapter);
            } else {
                setLoadingState(true);
            }
        }

        // noPadding takes effect here only if setNoPadding was called before the view was created;
        // it is also passed to each child screen opened from here.
        if (noPadding) {
            binding.getRoot().setPadding(0, 0, 0, 0);
        }

        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationFragment.this.onBackPressed();
            }
        });

        return binding.getRoot();
    }

    /**
     * The first child screen for which isVisible() holds is closed, checked in the order user list, post,
     * profile. Only when none applies is everything marked seen and this fragment removed. Always
     * returns true.
     */
    public boolean onBackPressed() {
        if (userListFragment != null && userListFragment.isVisible()) {
            userListFragment.closeSearch();
            return true;
        }

        if (postDetailFragment != null && postDetailFragment.isVisible()) {
            postDetailFragment.closeFeed();
            return true;
        }

        if (profileFragment != null && profileFragment.isVisible()) {
            profileFragment.closeProfile();
            return true;
        }

        markAllSeen();

        activity.getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit();
        return true;
    }

    public void setNoPadding(boolean noPadding) {
        this.noPadding = noPadding;
    }

    /**
     * pageSource and pageSourceId are only forwarded to the profile, user list and post screens,
     * so they must be set before a notification is tapped.
     */
    public void setPageSource(int pageSource) {
        this.pageSource = pageSource;
    }

    public void setPageSourceId(int pageSourceId) {
        this.pageSourceId = pageSourceId;
    }

    /**
     * Does nothing until the adapter exists, which happens only when the list was shown.
     */
    public void refreshItem(int position) {
        if (notificationAdapter != null) {
            notificationAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onNotificationClick(int position, Notification notification) {
        if (notification == null) {
            return;
        }

        // The row is redrawn as seen first. The stored list is updated by markSeen at the end, and
        // the early return for a missing postId skips that update.
        markSeenAndRefresh(notification, position);

        if (notification.type == 4) {
            // A profile is loaded only for exactly one user with a non-empty id and no load
            // already running. Otherwise several users open the user list, and any other tap only
            // marks the notification seen.
            if (notification.listUser.size() == 1
                    && !TextUtils.isEmpty(notification.listUser.get(0).userId)
                    && profileLoadAllowed) {
                profileLoadAllowed = false;

                binding.progressBar.setVisibility(View.VISIBLE);

                // The load is asynchronous, so markSeen at the end of this method runs before
                // either callback.
                UserRepository.loadUser(notification.listUser.get(0).userId, new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError error) {
                        Toast.makeText(getActivity(), getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
                        profileLoadAllowed = true;
                        binding.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // The flag and progress bar are reset before any check, so every outcome,
                        // including the error toasts below, re-enables taps.
                        profileLoadAllowed = true;
                        binding.progressBar.setVisibility(View.GONE);

                        if (snapshot == null) {
                            Toast.makeText(getActivity(), getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();

                            return;
                        }

                        User user = snapshot.getValue(User.class);

                        if (user == null) {
                            Toast.makeText(getActivity(), getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();

                            return;
                        }

                        // Kept so that onBackPressed can close it; its close callback removes it
                        // through the activity's fragment manager.
                        profileFragment = FragmentRouter.showProfileWithListener(activity, user,
                                user.userId, pageSource,
                                pageSourceId, null,
                                false, noPadding, new UserProfileFragment.ProfileActionListener() {
                                    @Override
                                    public void onClose() {
                                        activity.getSupportFragmentManager()
                                                .beginTransaction()
                                                .remove(profileFragment)
                                                .commit();
                                    }
                                });
                    }
                });
            } else if (notification.listUser.size() > 1) {
                // Passes both the full and the unseen user ids of the merged notification.
                userListFragment = FragmentRouter.showSearchResults(activity, pageSource, pageSourceId,
                        notification.getListUserId(),
                        notification.getListUserIdNotSeen(),
                        noPadding);
            }
        } else if (notification.type == 3
                || notification.type == 1
                || notification.type == 2) {
            if (TextUtils.isEmpty(notification.postId)) {
                return;
            }

            FeedFragment.FeedListener feedListener = new FeedFragment.FeedListener() {
                @Override
                public void onPostsUpdated(List<Post> list) {

                }

                // Removes the post screen when the feed reports it closed; the back argument is
                // not consulted.
                @Override
                public void onFeedClosed(boolean back) {
                    if (postDetailFragment != null) {
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .remove(postDetailFragment)
                                .commit();
                    }
                }
            };

            // All settings are applied before FragmentRouter.attachFragment below shows the
            // fragment.
            postDetailFragment = FeedFragment.newInstance(null, true, 0);
            postDetailFragment.setPosts(null);
            postDetailFragment.setPageSource(pageSource);
            postDetailFragment.setAllowComments(false);
            postDetailFragment.setPostId(notification.postId);
            postDetailFragment.setPageSourceId(pageSourceId);
            postDetailFragment.setShowOwnerInfo(false);
            postDetailFragment.setFeedType(1);
            postDetailFragment.setFeedListener(feedListener);
            postDetailFragment.setNoPadding(noPadding);
            postDetailFragment.setShowActions(true);
            postDetailFragment.setLogEvent("Post");

            List<String> comments = null;
            List<String> users = null;

            // Collect the unseen user and comment ids from the notifications of the same post
            for (Notification other : notifications) {
                // Matching scans the raw list, not the merged copies. When several notifications
                // match, a later one overwrites users or comments from an earlier one, and types 1
                // and 2 both supply comments. With no match of a kind, the value stays null. For
                // example, a type 3 and a type 2 notification on this post supply the unseen user
                // ids and the unseen comment ids respectively.
                if (other.postId != null && other.postId.equals(notification.postId)) {
                    if (other.type == 3) {
                        users = other.getListUserIdNotSeen();
                    }

                    if (other.type == 2) {
                        comments = other.getListCommentIdNotSeen();
                    } else if (other.type == 1) {
                        comments = other.getListCommentIdNotSeen();
                    }
                }
            }

            postDetailFragment.setCommentIds(comments);
            postDetailFragment.setUserIds(users);

            FragmentRouter.attachFragment(activity, pageSource, postDetailFragment);
        }

        markSeen(notification);
    }
}
