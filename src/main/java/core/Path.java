/*
 * Represents a path as an array of keys and a start offset. popFront shares the array and only
 * moves the offset forward, so taking a path apart one key at a time copies nothing. The public
 * constructor clones its arguments and nothing writes to the array, so every instance is
 * immutable.
 */
package core;

import snapshot.ChildKey;

/**
 * An immutable path in the sync tree, one key per segment; the empty path is the root.
 */
public final class Path {
    /**
     * A single shared root path; with no segments it is empty from the start.
     */
    private static final Path EMPTY = new Path();

    private final ChildKey[] segments;
    private final int start;

    public Path(ChildKey... segments) {
        // The clone keeps the caller's array from changing this path later.
        this(segments.clone(), 0);
    }

    private Path(ChildKey[] segments, int start) {
        this.segments = segments;
        this.start = start;
    }

    public static Path empty() {
        return EMPTY;
    }

    public boolean isEmpty() {
        // A path is empty once the offset has passed its last segment, whatever the array length.
        return start >= segments.length;
    }

    /** The first segment; only for a path that is not empty. */
    public ChildKey front() {
        return segments[start];
    }

    /** The path without its first segment; only for a path that is not empty. */
    public Path popFront() {
        // Example: popping /a/b gives /b, which uses the same array with start 1.
        return new Path(segments, start + 1);
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "/";
        }
        StringBuilder text = new StringBuilder();
        for (int i = start; i < segments.length; i++) {
            // Each key is written with its own toString, so a two-key path prints as "/a/b".
            text.append('/').append(segments[i]);
        }
        return text.toString();
    }
}
