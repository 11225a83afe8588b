/*
 * Shows a post's comments in a list, lets the user add a comment or delete one by long press, and
 * opens a tapped user's profile. The host passes the post, user and options through the setters
 * before the view is created, since onCreateView reads post.commentList straight away. Comments
 * load asynchronously through CommentRepository, are sorted oldest first, flagged when their id is
 * in highlightIds, and bound to CommentAdapter with the list scrolled to the end; input stays
 * disabled until then. Adding and deleting also go through CommentRepository callbacks, and either
 * can set commentAdded, which handleBackPress returns when the screen closes.
 */
package app.social;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas.happy.birthday.photo.frames.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import config.AppConfig;
import app.social.ui.FragmentRouter;
import app.store.DialogHelper;
import app.store.ScreenUtils;
import util.CommentRepository;
import util.LoadingIndicator;
import social.CommentAdapter;
import analytics.AnalyticsLogger;

public class CommentFragment extends Fragment implements CommentAdapter.CommentListener {

    private Activity activity;
    private EditText commentInput;
    private User currentUser;
    private ImageButton postButton;
    /**
     * Not used here except to be passed, with sourceIndex and allowActions, to
     * FragmentRouter.showProfileWithListener when a profile opens.
     */
    private int feedIndex;
    private LoadingIndicator loadingIndicator;
    private Post post;
    private CommentAdapter commentAdapter;
    private LinearLayoutManager commentLayoutManager;
    /**
     * Set when a comment is submitted or a deletion succeeds and never cleared, so it stays true
     * for the life of this fragment; handleBackPress returns it.
     */
    private boolean commentAdded;
    /**
     * Ids of comments to flag with setHighlight(true) after loading; null or empty flags none.
     */
    private List<String> highlightIds;
    /**
     * The profile opened by onUserSelected; handleBackPress forwards back presses to it while it
     * is visible, and its onClose removes it.
     */
    private UserProfileFragment profileFragment;
    private boolean allowActions;
    private int sourceIndex;
    /**
     * Assigned in onCreateView only when the host is a MainActivity; while null, onUserSelected
     * opens nothing and the navigation bar is left alone.
     */
    private MainActivity mainActivity;

    /**
     * All data arrives through the setters rather than a Bundle, so they must be called on the
     * returned instance before it is shown.
     */
    public static CommentFragment newInstance() {
        CommentFragment fragment = new CommentFragment();
        return fragment;
    }

    /**
     * Compares each listed id with comment.commentId using equals and stops at the first match, so
     * flagging n comments against m ids costs up to n times m comparisons.
     */
    private boolean isHighlighted(Comment comment, List<String> list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i).equals(comment.commentId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flag locks rather than unlocks: true disables the field and button and shows the
     * indicator, false enables both and hides it. Callers pass true before a repository call and
     * false in its callback.
     */
    private void setInputEnabled(boolean isLoading) {
        if (isLoading) {
            commentInput.setEnabled(false);
            postButton.setEnabled(false);
            loadingIndicator.show();
        } else {
            commentInput.setEnabled(true);
            postButton.setEnabled(true);
            loadingIndicator.hide();
        }
    }

    @Override
    public void onUserSelected(User user, int position) {
        // Tapping your own name opens nothing, and neither does a null user.
        if (user == null || AppConfig.currentUser != null && AppConfig.currentUser.userId.equals(user.userId)) {
            return;
        }
        // Without a MainActivity host there is nowhere to show the profile, so the tap is dropped.
        if (mainActivity != null) {
            // The navigation bar, hidden while comments show, comes back for the profile; onClose
            // hides it again on return to this screen.
            mainActivity.showNavigationBar();
            UserProfileFragment.ProfileActionListener onProfileActionListener = new UserProfileFragment.ProfileActionListener() {
                @Override
                public void onClose() {
                    if (mainActivity != null) {
                        mainActivity.hideNavigationBar();
                        mainActivity.getSupportFragmentManager().beginTransaction().remove(profileFragment).commit();
                    }
                }
            };
            // The returned fragment is kept so onClose can remove it and handleBackPress can route
            // back presses to it.
            profileFragment = FragmentRouter.showProfileWithListener(mainActivity, user, user.userId, feedIndex, sourceIndex, null, false, allowActions, onProfileActionListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_comment_social, container,
                false);
        activity = getActivity();
        RecyclerView recyclerView = rootView.findViewById(R.id.rcv_comment_social_list);
        commentInput = rootView.findViewById(R.id.edt_comment_social_comment);
        postButton = rootView.findViewById(R.id.imv_comment_social_post_btn);
        // Field and button stay locked, with the indicator showing, until the asynchronous load
        // below binds the adapter.
        commentInput.setEnabled(false);
        postButton.setEnabled(false);
        loadingIndicator = new LoadingIndicator();
        loadingIndicator.attach(activity, (ViewGroup) rootView, Color.WHITE);
        loadingIndicator.show();
        // Reads post.commentList, so setPostData must have run; the callback builds the adapter
        // and unlocks input.
        new CommentRepository().loadComments(post.commentList, new CommentRepository.CommentsLoadCallback() {
            @Override
            public void onLoaded(List<Comment> list) {
                // A null result only shows a toast; the adapter is never created and input stays
                // locked with the indicator visible, since unlocking happens only at the end of
                // this callback.
                if (list == null) {
                    Toast.makeText(activity, getString(R.string.exception_unexpected), Toast.LENGTH_SHORT).show();
                    return;
                }
                commentAdapter = new CommentAdapter(activity);
                // Oldest comments first
                Collections.sort(list, new Comparator<Comment>() {
                    public int compare(Comment first, Comment second) {
                        long time = first.dateTime;
                        // Returns the reverse of a newest-first order, giving ascending dateTime.
                        // For dateTime 200 against 100, order is -1 and the result 1, so the 200
                        // comment sorts after the 100 one; equal times give 0.
                        int order = time > second.dateTime ? -1 : time < second.dateTime ? 1 : 0;
                        return order * -1;
                    }
                });
                // Flags each loaded comment whose id is in highlightIds before the adapter
                // receives the list.
                if (highlightIds != null && highlightIds.size() > 0) {
                    ListIterator listIterator = list.listIterator();
                    while (listIterator.hasNext()) {
                        Comment comment = (Comment) listIterator.next();
                        if (isHighlighted(comment, highlightIds)) {
                            comment.setHighlight(true);
                        }
                    }
                }
                commentAdapter.setComments(list);
                commentAdapter.setListener(CommentFragment.this);
                commentLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                recyclerView.setAdapter(commentAdapter);
                recyclerView.setLayoutManager(commentLayoutManager);
                // The divider uses the layout manager's vertical orientation so lines fall between
                // rows.
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), commentLayoutManager.getOrientation());
                recyclerView.addItemDecoration(dividerItemDecoration);
                // Scrolls to the newest comment, which is last after sorting; the size check
                // avoids position -1 on an empty list.
                if (list.size() > 0) {
                    commentLayoutManager.scrollToPosition(list.size() - 1);
                }
                commentInput.setEnabled(true);
                postButton.setEnabled(true);
                loadingIndicator.hide();
            }
        });
        postButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Needed even though the watcher below disables the button on empty text, because
                // finishing a load or a request re-enables the button whatever the field holds.
                if (commentInput.getText() == null || TextUtils.isEmpty(commentInput.getText().toString())) {
                    commentInput.setError(getString(R.string.error_field_required));
                    commentInput.requestFocus();
                    return;
                }
                // Set before the request is sent, so it stays true even when the add fails.
                commentAdded = true;
                setInputEnabled(true);
                // The comment is stamped with the device clock at the time of the tap and
                // attributed to currentUser from setPostData.
                CommentRepository.addComment(post, commentInput.getText().toString(), System.currentTimeMillis(), currentUser, new CommentRepository.CommentActionCallback() {
                    @Override
                    public void onResult(boolean added) {
                        if (added) {
                            // On success the adapter is given post.commentList and told that its
                            // last row was inserted, then scrolled to that row.
                            commentAdapter.setComments(post.commentList);
                            commentAdapter.notifyItemInserted(post.commentList.size() - 1);
                            if (post.commentList.size() > 0) {
                                commentLayoutManager.scrollToPosition(post.commentList.size() - 1);
                            }
                            // Logged only when the add succeeds.
                            AnalyticsLogger.logEvent(activity, "FeedTag", "Comment");
                        } else {
                            Toast.makeText(activity, getString(R.string.exception_unexpected), Toast.LENGTH_SHORT).show();
                        }
                        // Unlocks input whether the add succeeded or failed.
                        setInputEnabled(false);
                    }
                });
                // The field is cleared and the keyboard hidden as soon as the request is sent, not
                // when the result comes back.
                commentInput.getText().clear();
                ScreenUtils.hideKeyboard(activity);
            }
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Keeps the post button enabled only while the field holds text.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(commentInput.getText())) {
                    postButton.setEnabled(false);
                } else {
                    postButton.setEnabled(true);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        postButton.setEnabled(false);
        // mainActivity is assigned only here, so onUserSelected and handleBackPress depend on
        // onCreateView having run.
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
            mainActivity.hideNavigationBar();
        }
        return rootView;
    }

    /**
     * While profileFragment reports isVisible(), the press goes to it and false is returned. Otherwise
     * this screen closes and returns commentAdded.
     */
    public boolean handleBackPress() {
        if (profileFragment != null && profileFragment.isVisible()) {
            profileFragment.onBackPressed();
            return false;
        } else if (mainActivity != null) {
            mainActivity.showNavigationBar();
            mainActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
            return commentAdded;
        } else {
            getParentFragmentManager().beginTransaction().remove(this).commit();
            return commentAdded;
        }
    }

    @Override
    public void onCommentLongClick(View view, final Comment comment, final int commentIndex) {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        // Uses the post editing menu; only its delete item does anything here.
        popupMenu.getMenuInflater().inflate(R.menu.edit_post_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_edit_post_delete) {
                    // Deletion runs only from the listener handed to DialogHelper.showDialog, not
                    // straight from the menu.
                    DialogHelper.showDialog(activity, getString(R.string.confirm_dialog_button), getString(R.string.delete_comment_message_dialog_button), getString(R.string.delete_dialog_button), true, true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setInputEnabled(true);
                            CommentRepository.deleteComment(post, comment, new CommentRepository.CommentActionCallback() {
                                @Override
                                public void onResult(boolean deleted) {
                                    if (deleted) {
                                        if (commentAdapter != null) {
                                            // Removes the row at the index captured on the long
                                            // click; the adapter is null when the load returned
                                            // nothing.
                                            commentAdapter.removeAt(commentIndex);
                                        }
                                        // A deletion counts as a change, so handleBackPress
                                        // reports it.
                                        commentAdded = true;
                                    } else {
                                        Toast.makeText(activity, getString(R.string.cannot_delete_comment), Toast.LENGTH_LONG).show();
                                    }
                                    setInputEnabled(false);
                                }
                            });
                            // Logged when the deletion is requested, before its result is known.
                            AnalyticsLogger.logEvent(activity, "FeedTag", "DeleteComment");
                        }
                    });
                }
                // Returns true for every item, so all menu clicks are treated as handled.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * position is ignored; user becomes the author of comments added here.
     */
    public void setPostData(Post post, User user, int position) {
        this.post = post;
        currentUser = user;
    }

    /**
     * Passed through to the profile opened from a comment.
     */
    public void setAllowActions(boolean allowActions) {
        this.allowActions = allowActions;
    }

    public void setFeedIndex(int feedIndex) {
        this.feedIndex = feedIndex;
    }

    /**
     * The list is kept by reference and read when comments load.
     */
    public void setHighlightIds(List<String> list) {
        highlightIds = list;
    }

    /**
     * The comments come with the post, so nothing more is loaded.
     */
    public void setNeedLoadReactData(boolean needLoadReactData) {
    }

    /**
     * Passed through to FragmentRouter when a profile opens.
     */
    public void setSourceIndex(int sourceIndex) {
        this.sourceIndex = sourceIndex;
    }
}
