/*
 * Keeps a post's in-memory commentList in step with Firebase Realtime Database writes. add and
 * delete first change the comment node under the post, change the local list only when that write
 * succeeds, and always report the outcome, true or false, through CommentActionCallback.
 * loadComments does no database work; it only copies the list it is given. A successful add also
 * notifies the post's author through UserRepository.
 */
package util;

import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

import common.UserRepository;
import core.PostUploader;

/**
 * The comments of a post, stored under posts/<postId>/commentList/<commentId>.
 */
public class CommentRepository {

    private static DatabaseReference commentsRef(Post post) {
        return FirebaseDatabase.getInstance().getReference("posts").child(post.postId).child("commentList");
    }

    /** A post without comments has no list in the database; it loads as an empty one. */
    public void loadComments(List<Comment> comments, CommentsLoadCallback callback) {
        // A copy is handed on, so the callback may change its list without touching the caller's.
        callback.onLoaded(comments == null ? new ArrayList<Comment>() : new ArrayList<>(comments));
    }

    /**
     * Appends the comment to post.commentList and stores it; the post's owner is notified.
     */
    public static void addComment(final Post post, String text, long timeMillis, final User author,
                                  final CommentActionCallback callback) {
        final Comment comment = new Comment();
        // push() makes a fresh key locally. That key is both the comment's id and its child name,
        // and deleteComment uses it to find the comment in both places.
        comment.commentId = commentsRef(post).push().getKey();
        comment.user = PostUploader.brief(author);
        comment.content = text;
        comment.dateTime = timeMillis;
        commentsRef(post).child(comment.commentId).setValue(comment).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // A post loaded without comments has a null list, which is created here on the
                    // first add.
                    if (post.commentList == null) {
                        post.commentList = new ArrayList<>();
                    }
                    post.commentList.add(comment);
                    // A post with no author passes a null user id to notifyUser.
                    UserRepository.notifyUser(post.author == null ? null : post.author.userId, 1, post.postId, author,
                            comment.commentId);
                }
                callback.onResult(task.isSuccessful());
            }
        });
    }

    public static void deleteComment(final Post post, final Comment comment, final CommentActionCallback callback) {
        commentsRef(post).child(comment.commentId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful() && post.commentList != null) {
                    // Walking backwards lets remove(i) run without skipping the next element. It
                    // also removes every entry with that id, not only the first.
                    for (int i = post.commentList.size() - 1; i >= 0; i--) {
                        if (comment.commentId.equals(post.commentList.get(i).commentId)) {
                            post.commentList.remove(i);
                        }
                    }
                }
                callback.onResult(task.isSuccessful());
            }
        });
    }

    public interface CommentsLoadCallback {
        void onLoaded(List<Comment> comments);
    }

    public interface CommentActionCallback {
        void onResult(boolean ok);
    }
}
