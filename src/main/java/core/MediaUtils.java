/*
 * Provides small text and file-name helpers used when composing a post: picking out hashtags and
 * telling videos from other media by file extension.
 */
package core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Media helpers of the post composer.
 */
public class MediaUtils {
    /**
     * \w matches letters, digits and underscores, so in "#summer-fun" only "summer" is a tag, and
     * a lone "#" matches nothing.
     */
    public static final Pattern HASH_TAG = Pattern.compile("#(\\w+)");

    /** The hashtags of a text, without their '#', each once. */
    public static List<String> extractHashTags(CharSequence text) {
        List<String> tags = new ArrayList<>();
        Matcher matcher = HASH_TAG.matcher(text == null ? "" : text);
        while (matcher.find()) {
            // Duplicates are dropped by exact match, in first-seen order: "#a #b #a" gives [a, b],
            // while "#Cat #cat" keeps both.
            if (!tags.contains(matcher.group(1))) {
                tags.add(matcher.group(1));
            }
        }
        return tags;
    }

    public static boolean isVideo(String path) {
        // A null path counts as not a video; Locale.US keeps the lower-casing of names such as
        // "CLIP.MKV" independent of the device locale.
        String lower = path == null ? "" : path.toLowerCase(Locale.US);
        return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".webm") || lower.endsWith(".mkv");
    }
}
