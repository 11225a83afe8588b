/*
 * Ranks users by the total likes on their posts. refreshData reads all posts once and sums
 * likedList sizes per author, then reads all users once, sorts them by that sum and re-renders.
 * RankAdapter shows only the slice for pageNumber and works out each row's rank from the page and
 * position. score() looks totals up in the shared scores map, and closing is left to the listener.
 */
package app.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import binding.GeneratedBinding;
import cas.happy.birthday.photo.frames.R;

/**
 * The leader board tab: users ranked by the likes their posts hold, one page of PAGE_SIZE at a
 * time.
 */
public class LeaderBoardFragment extends Fragment {
    /**
     * Rows per page; also used to turn a page and position into a rank.
     */
    static final int PAGE_SIZE = 20;

    private GeneratedBinding binding;
    private TextView pageText;
    private final List<User> users = new ArrayList<>();
    /**
     * Maps a user id to its total likes and is filled only once both reads finish; users with no
     * posts have no entry and score 0.
     */
    private final Map<String, Integer> scores = new HashMap<>();
    private LeaderBoardListener listener;
    private int containerId;
    private int pageSource;
    /**
     * Zero-based; shown to the user as pageNumber + 1.
     */
    private int pageNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_leader_board, container, false);
        pageText = binding.getRoot().findViewById(R.id.txt_leader_board_page);
        binding.getRoot().findViewById(R.id.imb_leader_board_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLeaderBoard();
            }
        });
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.recyclerView.setAdapter(new RankAdapter());
        // Each new view starts a fresh read of the data.
        refreshData();
        return binding.getRoot();
    }

    /**
     * Reads the posts and the users again and ranks them.
     */
    public void refreshData() {
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference("posts").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot posts) {
                // Summed per author id: two posts by one author with 3 and 2 likes give 5. Posts
                // with no author or no likedList add nothing.
                final Map<String, Integer> likes = new HashMap<>();
                for (DataSnapshot child : posts.getChildren()) {
                    Post post = child.getValue(Post.class);
                    if (post != null && post.author != null && post.likedList != null) {
                        Integer sum = likes.get(post.author.userId);
                        likes.put(post.author.userId, (sum == null ? 0 : sum) + post.likedList.size());
                    }
                }
                // Users are read only after the likes are counted, so the sort below always has
                // complete totals.
                database.getReference("users").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Both collections are replaced wholesale, so a second refresh does not
                        // duplicate rows.
                        users.clear();
                        scores.clear();
                        scores.putAll(likes);
                        for (DataSnapshot child : snapshot.getChildren()) {
                            users.add(child.getValue(User.class));
                        }
                        // Highest score first. Collections.sort is stable, so users with equal
                        // scores keep the order the database returned them in.
                        Collections.sort(users, new Comparator<User>() {
                            @Override
                            public int compare(User u1, User u2) {
                                return score(u2) - score(u1);
                            }
                        });
                        showPage();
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

    private int score(User user) {
        Integer score = scores.get(user.userId);
        return score == null ? 0 : score;
    }

    private void showPage() {
        // The reads can finish after the fragment has left its activity, when getString would
        // fail, and before onCreateView there is no binding.
        if (binding != null && isAdded()) {
            pageText.setText(getString(R.string.leader_board_page, pageNumber + 1));
            binding.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        // Re-renders the data already read for the new page; no new read happens.
        showPage();
    }

    public void closeLeaderBoard() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setPageSource(int pageSource) {
        this.pageSource = pageSource;
    }

    public void setLeaderBoardListener(LeaderBoardListener listener) {
        this.listener = listener;
    }

    private class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_leader_board, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // For example, page 2 at position 3 gives index 43, shown as rank 44.
            int rank = pageNumber * PAGE_SIZE + position;
            // The likes text below uses the score both to choose the plural form and as its value.
            User user = users.get(rank);
            ((TextView) holder.itemView.findViewById(R.id.txt_leader_board_rank)).setText(String.valueOf(rank + 1));
            ((TextView) holder.itemView.findViewById(R.id.txt_leader_board_name)).setText(user.getDisplayName());
            ((TextView) holder.itemView.findViewById(R.id.txt_leader_board_score)).setText(
                    getResources().getQuantityString(R.plurals.leader_board_likes, score(user), score(user)));
        }

        @Override
        public int getItemCount() {
            // The part of the list left for this page, capped at PAGE_SIZE and at least 0. For
            // example, 45 users give 20, 20 and 5 rows for pages 0 to 2, and 0 for page 3.
            return Math.max(0, Math.min(PAGE_SIZE, users.size() - pageNumber * PAGE_SIZE));
        }
    }

    /**
     * Lets the owner close the board; the close button reaches it through closeLeaderBoard.
     */
    public interface LeaderBoardListener {
        void onClose();
    }
}
