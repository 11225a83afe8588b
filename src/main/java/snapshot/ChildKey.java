/*
 * Wraps a string so it can serve as a map key: equality and hash both come from the string, so two
 * instances with the same text find the same entry.
 */
package snapshot;

/**
 * The name of one child in the sync tree; keys with the same name are equal.
 */
public final class ChildKey {
    private final String key;

    public ChildKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChildKey && key.equals(((ChildKey) other).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
