/*
 * Shows one user's profile and their posts. The caller configures it through setUser,
 * setContainerId, setFromMain and setProfileListener before it is shown. onCreateView binds
 * whatever user was given and calls refreshProfile, which reads the user record through
 * UserRepository and every post from the database, keeping those whose author matches userId.
 * bindUser is the one place the views are filled, and it runs again after each load, save or
 * follow change. Follow goes through UserRepository and is followed by a fresh read, Edit opens
 * ProfileEditingFragment in containerId, and closing is handed to the listener.
 */
package app.social;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.social.ui.FragmentRouter;
import cas.happy.birthday.photo.frames.R;
import common.UserRepository;
import config.AppConfig;

/**
 * A user's profile: name, avatar, followers and posts. Another signed-in user can follow; the
 * owner can edit it.
 */
public class UserProfileFragment extends Fragment {
    /**
     * May be null until a load finishes; bindUser does nothing while it is.
     */
    private User user;
    /**
     * The key for every read and the author id that posts are matched against.
     */
    private String userId;
    /**
     * The container the editor screen is placed in.
     */
    private int containerId;
    private int pageType;
    /**
     * Read only in onCreateView, so setFromMain must be called before the view is created; true
     * hides the close button.
     */
    private boolean fromMain;
    /**
     * Without it, closeProfile can only close an open editor.
     */
    private ProfileActionListener listener;
    /**
     * Null before onCreateView; the async callbacks check it before touching views.
     */
    private View rootView;
    /**
     * Newest first, as built by refreshProfile.
     */
    private final List<Post> posts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        View close = rootView.findViewById(R.id.btn_profile_close);
        close.setVisibility(fromMain ? View.GONE : View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeProfile();
            }
        });
        rootView.findViewById(R.id.btn_profile_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });
        rootView.findViewById(R.id.btn_profile_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentRouter.showProfileEditing(getActivity(), containerId, new ProfileEditingFragment.ProfileEditingListener() {
                    @Override
                    public void onProfileSaved() {
                        // Rebinds from AppConfig.currentUser, which the editor changed in place,
                        // without another database read.
                        loadUser(AppConfig.currentUser, AppConfig.currentUser.userId);
                    }
                });
            }
        });
        RecyclerView postList = rootView.findViewById(R.id.rcv_my_social_post_first);
        postList.setLayoutManager(new LinearLayoutManager(getActivity()));
        postList.setAdapter(new PostAdapter());
        // The passed-in user is shown at once, then replaced by the fresh copy that refreshProfile
        // reads.
        bindUser();
        refreshProfile();
        return rootView;
    }

    private boolean isOwnProfile() {
        // Compares ids, so a stale copy of the current user still counts as the owner.
        return AppConfig.currentUser != null && AppConfig.currentUser.userId.equals(userId);
    }

    private void bindUser() {
        // Callbacks can arrive before the view exists or after the fragment is detached; isAdded
        // matters because getResources needs an attached context.
        if (rootView == null || user == null || !isAdded()) {
            return;
        }
        ((TextView) rootView.findViewById(R.id.txt_profile_name)).setText(user.getDisplayName());
        ((TextView) rootView.findViewById(R.id.txt_profile_followers)).setText(
                getResources().getQuantityString(R.plurals.profile_followers, user.followers.size(), user.followers.size()));
        ImageView avatar = rootView.findViewById(R.id.imv_profile_avatar);
        // An empty url sets the default avatar directly, since Picasso would throw on an empty
        // path.
        if (TextUtils.isEmpty(user.avatarUrl)) {
            avatar.setImageResource(R.drawable.ic_avatar_user_2);
        } else {
            Picasso.get().load(user.avatarUrl).placeholder(R.drawable.ic_avatar_user_2).into(avatar);
        }
        Button follow = rootView.findViewById(R.id.btn_profile_follow);
        // Hidden when nobody is signed in or when the profile is the viewer's own.
        follow.setVisibility(AppConfig.currentUser == null || isOwnProfile() ? View.GONE : View.VISIBLE);
        // Shows Unfollow when the signed-in user's id is among this user's followers, otherwise
        // Follow.
        follow.setText(AppConfig.currentUser != null && user.isFollowedByUser(AppConfig.currentUser.userId)
                ? R.string.profile_unfollow : R.string.profile_follow);
        // Only the owner sees Edit.
        rootView.findViewById(R.id.btn_profile_edit).setVisibility(isOwnProfile() ? View.VISIBLE : View.GONE);
    }

    private void toggleFollow() {
        // On success the profile is read again instead of being changed locally, so the button
        // text and follower count come from the database.
        UserRepository.toggleFollow(userId, AppConfig.currentUser, new UserRepository.Callback() {
            @Override
            public void onSuccess() {
                refreshProfile();
            }

            @Override
            public void onFailure() {
                Toast.makeText(getActivity(), R.string.exception_unexpected, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reads the user and their posts from the database again. The signed-in user's own record
     * becomes AppConfig.currentUser.
     */
    public void refreshProfile() {
        // With no userId there is nothing to read, so neither request is made.
        if (userId == null) {
            return;
        }
        UserRepository.loadUser(userId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing record gives null, and the shown user is kept.
                User loaded = snapshot.getValue(User.class);
                if (loaded != null) {
                    // Checked when the answer arrives, against AppConfig.currentUser as it is at
                    // that moment.
                    if (isOwnProfile()) {
                        AppConfig.currentUser = loaded;
                    }
                    user = loaded;
                    bindUser();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Reads every post once and filters them here by author id.
        FirebaseDatabase.getInstance().getReference("posts").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                posts.clear();
                // Inserting each match at index 0 reverses the snapshot order, which follows the
                // child keys: posts A, B, C end up as C, B, A.
                for (DataSnapshot child : snapshot.getChildren()) {
                    Post post = child.getValue(Post.class);
                    // Posts with no author are skipped; userId was checked non-null on entry to
                    // refreshProfile.
                    if (post != null && post.author != null && userId.equals(post.author.userId)) {
                        posts.add(0, post);
                    }
                }
                // refreshProfile is public and may run before onCreateView, when there is no list
                // to update yet.
                if (rootView != null) {
                    ((RecyclerView) rootView.findViewById(R.id.rcv_my_social_post_first)).getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * Only stores the values; nothing is shown or loaded until bindUser or refreshProfile runs.
     */
    public void setUser(User user, String userId) {
        this.user = user;
        this.userId = userId;
    }

    /**
     * Stores and shows the given user at once, without a database read.
     */
    public void loadUser(User user, String userId) {
        setUser(user, userId);
        bindUser();
    }

    /**
     * Shows the given user right away, then reads the stored record and posts for its id.
     */
    public void applyPendingUser(User pendingUser, int position) {
        loadUser(pendingUser, pendingUser.userId);
        refreshProfile();
    }

    /**
     * Always reports back as handled, so the caller does not act on it further.
     */
    public boolean onBackPressed() {
        closeProfile();
        return true;
    }

    /**
     * Closes the editor opened from here first, else the profile.
     */
    public void closeProfile() {
        // An open, visible editor is closed first; only when there is none does the listener get
        // onClose.
        ProfileEditingFragment editing = FragmentRouter.findProfileEditing(getActivity());
        if (editing != null && editing.isVisible()) {
            editing.close();
        } else if (listener != null) {
            listener.onClose();
        }
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setFromMain(boolean fromMain) {
        this.fromMain = fromMain;
    }

    public void setProfileListener(ProfileActionListener listener) {
        this.listener = listener;
    }

    private class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_profile_post, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Post post = posts.get(position);
            ((TextView) holder.itemView.findViewById(R.id.txt_profile_post_caption)).setText(post.caption);
            ImageView image = holder.itemView.findViewById(R.id.imv_profile_post);
            // A path starting with "/" is loaded as a local file and anything else as a url; an
            // empty path starts no load.
            if (!TextUtils.isEmpty(post.imagePath)) {
                (post.imagePath.startsWith("/") ? Picasso.get().load(new File(post.imagePath))
                        : Picasso.get().load(post.imagePath)).placeholder(R.color.place_holder_even).fit().centerCrop().into(image);
            }
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }
    }

    /**
     * Implemented by whoever shows the profile, which decides how to remove it.
     */
    public interface ProfileActionListener {
        void onClose();
    }
}
