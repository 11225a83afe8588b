/*
 * Formats millis relative to the current clock through DateUtils, with a minute as the smallest
 * unit shown.
 */
package util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Relative times for the feed, such as "5 minutes ago".
 */
public class TimeFormatter {
    public static CharSequence formatTimeAgo(Context context, long millis) {
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }
}
