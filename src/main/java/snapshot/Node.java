/*
 * A node holds either a value or a child map: the value constructor gives no children, and the map
 * constructor a null value.
 */
package snapshot;

import java.util.Collections;
import java.util.Map;

/**
 * An immutable snapshot of the data at a location: a leaf value, or children by key. A child that
 * is not there is the empty node.
 */
public final class Node {
    public static final Node EMPTY = new Node(Collections.<ChildKey, Node>emptyMap());

    private final Object value;
    private final Map<ChildKey, Node> children;

    public Node(Object value) {
        this.value = value;
        this.children = Collections.emptyMap();
    }

    public Node(Map<ChildKey, Node> children) {
        this.value = null;
        this.children = children;
    }

    /**
     * On a leaf the child map is empty, so every lookup yields EMPTY; callers never get null.
     */
    public Node getImmediateChild(ChildKey key) {
        Node child = children.get(key);
        return child == null ? EMPTY : child;
    }

    @Override
    public String toString() {
        // A leaf prints its value; EMPTY and map nodes print their map.
        return value != null ? String.valueOf(value) : children.toString();
    }
}
