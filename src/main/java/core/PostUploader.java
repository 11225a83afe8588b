/*
 * Shares a post by copying its media into the app's files folder and writing a Post record under a
 * new key from push(). The key names both the stored file and the record. The listener hears of
 * failure at once if there is no user or the copy fails, and of success only after the database
 * write completes.
 */
package core;

import android.net.Uri;

import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares a post: the media file is stored in the app's posts folder and the post is written under
 * posts/<postId> for its author.
 */
public class PostUploader {

    /** The author as a post or comment keeps it: who, under which name and picture. */
    public static User brief(User user) {
        User author = new User();
        author.userId = user.userId;
        author.name = user.name;
        author.avatarUrl = user.avatarUrl;
        return author;
    }

    public static void uploadPost(File file, User user, String text, List<String> hashTags, boolean isVideo,
                                  final PostUploadListener listener) {
        // push creates a new unique key on the device before anything is written.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("posts").push();
        String name = file.getName();
        File stored = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(),
                "posts/" + ref.getKey() + name.substring(Math.max(0, name.lastIndexOf('.'))));
        try {
            if (user == null) {
                // A missing user is reported through the same failure path as a failed copy.
                throw new IOException("not signed in");
            }
            // Creates the posts folder when it does not exist yet, so the copy has somewhere to
            // go.
            stored.getParentFile().mkdirs();
            Files.copy(file.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            listener.onUploadFailed();
            return;
        }
        final Post post = new Post();
        post.postId = ref.getKey();
        post.author = brief(user);
        post.imagePath = Uri.fromFile(stored).toString();
        // 2 for a video, 1 for a GIF judged by file name, 0 for anything else.
        post.imageType = isVideo ? 2 : name.toLowerCase().endsWith(".gif") ? 1 : 0;
        post.caption = text;
        // The tags are copied into a new list, so later changes to the caller's list do not reach
        // the post.
        post.hashTags = new ArrayList<>(hashTags);
        // A negated time sorts newest first when posts are ordered ascending by dateTime.
        post.dateTime = -System.currentTimeMillis();
        ref.setValue(post).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Success reports the post only after the database write has completed.
                    listener.onUploadSuccess(post);
                } else {
                    listener.onUploadFailed();
                }
            }
        });
    }

    public interface PostUploadListener {
        void onUploadFailed();

        void onUploadSuccess(Post post);
    }
}
