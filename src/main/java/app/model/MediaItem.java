/*
 * Holds a uri string that is set once in the constructor and only read back through its getter.
 */
package app.model;

/** One saved photo, by its content uri. */
public class MediaItem {
    private final String uri;

    public MediaItem(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
