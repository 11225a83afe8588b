/*
 * Shows a mixed list built from the id lists passed in the arguments. On view creation it reads
 * the whole database root once. For each id it takes the matching record from "posts" or "memes",
 * or else from "users", into one results list that the adapter binds by type. Tapping a row opens
 * a post feed, a full-screen meme image or a user profile in the container resId, and remembers it
 * as child so closeSearch can close that screen before the search itself. The list is not
 * refreshed after that single read.
 */
package app.social;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.art.studio.social.model.Meme;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.social.ui.FragmentRouter;
import cas.happy.birthday.photo.frames.R;

/**
 * A list of what the given ids name in the database: posts and memes, or users (a notification's
 * or a post's likers). A tap opens the post, the meme's image or the user's profile.
 */
public class SearchResultsFragment extends Fragment {
    /**
     * Holds Post, Meme and User objects in lookup order; the adapter and open treat anything that
     * is not a Post or Meme as a User.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * The last screen opened from a tap; null until a row is tapped.
     */
    private Fragment child;

    /**
     * Either list may be null, which add reads as empty. The resId and pageSource stored here are
     * passed on to every screen opened from a row.
     */
    public static SearchResultsFragment newInstance(ArrayList<String> postIdList, ArrayList<String> memeUUIDList,
                                                    int resId, int pageSource, boolean isShowAds) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("postIds", postIdList);
        bundle.putStringArrayList("memeIds", memeUUIDList);
        bundle.putInt("resId", resId);
        bundle.putInt("pageSource", pageSource);
        SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_search, container, false);
        view.findViewById(R.id.imb_search_back).setOnClickListener(v -> closeSearch());
        final RecyclerView recyclerView = view.findViewById(R.id.rcv_search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ResultAdapter());
        // One read of the root gives a single snapshot that answers every lookup in posts, memes
        // and users, without a query per id.
        FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot root) {
                // Cleared first so the list holds only what this snapshot produced.
                results.clear();
                // Post ids are looked up before meme ids, so their rows come first; this relies on
                // the arguments that newInstance set.
                add(root, getArguments().getStringArrayList("postIds"), "posts", Post.class);
                add(root, getArguments().getStringArrayList("memeIds"), "memes", Meme.class);
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return view;
    }

    /** Each id is looked up among the given kind, then among the users; a user is listed once. */
    private void add(DataSnapshot root, List<String> ids, String kind, Class<?> type) {
        // A null list is replaced by an empty one, so the loop simply does nothing.
        for (String id : ids == null ? new ArrayList<String>() : ids) {
            // A record under the given kind wins over a user with the same id. Only users are
            // checked for repeats. If "u1" appears in both the post and meme lists and exists only
            // under users, the first lookup adds the User and the second finds it through
            // listedUser and skips it. A repeated post id, by contrast, gives two rows.
            if (root.child(kind).hasChild(id)) {
                results.add(root.child(kind).child(id).getValue(type));
            } else if (root.child("users").hasChild(id) && !listedUser(id)) {
                results.add(root.child("users").child(id).getValue(User.class));
            }
        }
    }

    /**
     * Scans the results in order for a User whose userId equals the id.
     */
    private boolean listedUser(String id) {
        for (Object result : results) {
            if (result instanceof User && id.equals(((User) result).userId)) {
                return true;
            }
        }
        return false;
    }

    public void closeSearch() {
        // The search is removed only when FeedFragment.closeChild(child) returns false; otherwise
        // one back step closes the opened screen and leaves the search in place.
        if (!FeedFragment.closeChild(child)) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    private void open(Object result) {
        // Read from the arguments at tap time, so the opened screen uses the same container and
        // page source as the search.
        final int resId = getArguments().getInt("resId");
        final int pageSource = getArguments().getInt("pageSource");
        if (result instanceof Post) {
            // The feed is opened on the tapped post only, and its listener removes it when it
            // reports being closed.
            final FeedFragment feed = FeedFragment.newInstance(null, true, resId);
            feed.setPostId(((Post) result).postId);
            feed.setPageSource(pageSource);
            feed.setFeedListener(new FeedFragment.FeedListener() {
                @Override
                public void onFeedClosed(boolean back) {
                    getParentFragmentManager().beginTransaction().remove(feed).commit();
                }

                @Override
                public void onPostsUpdated(List<Post> posts) {
                }
            });
            FragmentRouter.attachFragment(getActivity(), resId, feed);
            child = feed;
        } else if (result instanceof Meme) {
            // The full-screen view gets the same url that the row showed as its image.
            child = FragmentRouter.showFullScreenSocial(getActivity(), resId,
                    ((Meme) result).getUrl(getActivity(), ((Meme) result).isMeme()));
        } else {
            final User user = (User) result;
            // A one-slot array lets the close callback refer to the profile that this same call
            // returns; a plain local could not be used, since it is not yet assigned when the
            // lambda is created.
            final UserProfileFragment[] profile = new UserProfileFragment[1];
            profile[0] = FragmentRouter.showProfileWithListener(getActivity(), user, user.userId, resId, pageSource,
                    null, false, false, () -> getParentFragmentManager().beginTransaction().remove(profile[0]).commit());
            child = profile[0];
        }
    }

    /**
     * Rows use an anonymous ViewHolder because RecyclerView.ViewHolder is abstract; the row's
     * views are looked up on every bind.
     */
    private class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_result, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Object result = results.get(position);
            String image;
            CharSequence title;
            // Left null for memes and users so that setText clears any caption a recycled row
            // still showed.
            String text = null;
            if (result instanceof Post) {
                Post post = (Post) result;
                image = post.imagePath;
                // A post without an author gets an empty title instead of failing.
                title = post.author == null ? null : post.author.getDisplayName();
                text = post.caption;
            } else if (result instanceof Meme) {
                image = ((Meme) result).getUrl(getActivity(), ((Meme) result).isMeme());
                title = ((Meme) result).title;
            } else {
                image = ((User) result).avatarUrl;
                title = ((User) result).getDisplayName();
            }
            ImageView imageView = holder.itemView.findViewById(R.id.imv_search_item);
            // An empty string is turned into null because Picasso rejects an empty path with an
            // exception, while a null path just shows the placeholder, here the avatar drawable.
            Picasso.get().load(TextUtils.isEmpty(image) ? null : image).placeholder(R.drawable.ic_avatar_user_2)
                    .error(R.drawable.ic_avatar_user_2).fit().centerCrop().into(imageView);
            ((TextView) holder.itemView.findViewById(R.id.txt_search_item_title)).setText(title);
            ((TextView) holder.itemView.findViewById(R.id.txt_search_item_text)).setText(text);
            // The listener captures this position's object; rebinding the row replaces it.
            holder.itemView.setOnClickListener(v -> open(result));
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }
}
