/*
 * An immutable tree node holds a value and an unmodifiable map from ChildKey to child trees.
 * subtree walks a Path one front segment at a time down through those maps. No method changes a
 * node after construction.
 */
package util;

import java.util.Collections;
import java.util.Map;

import core.Path;

import snapshot.ChildKey;

/**
 * An immutable tree keyed by path segments, with an optional value at each node.
 */
public class ImmutableTree<T> {
    private final T value;
    private final Map<ChildKey, ImmutableTree<T>> children;

    public ImmutableTree(T value) {
        this(value, Collections.<ChildKey, ImmutableTree<T>>emptyMap());
    }

    public ImmutableTree(T value, Map<ChildKey, ImmutableTree<T>> children) {
        this.value = value;
        // This is a read-only view of the caller's map, not a copy, so later changes to that map
        // would show through.
        this.children = Collections.unmodifiableMap(children);
    }

    public T getValue() {
        return value;
    }

    public Map<ChildKey, ImmutableTree<T>> getChildren() {
        return children;
    }

    public boolean isEmpty() {
        // A node with children but no value is not empty. Only a node with neither counts as
        // empty.
        return value == null && children.isEmpty();
    }

    /** The tree below relativePath; an empty tree where nothing is there. */
    public ImmutableTree<T> subtree(Path relativePath) {
        ImmutableTree<T> tree = this;
        // For the path a/b, this takes child a, then its child b. An empty path returns this tree
        // itself.
        for (Path rest = relativePath; !rest.isEmpty(); rest = rest.popFront()) {
            tree = tree.children.get(rest.front());
            if (tree == null) {
                // A missing segment yields a fresh empty tree rather than null, so callers can
                // always call isEmpty on the result.
                return new ImmutableTree<>(null);
            }
        }
        return tree;
    }

    @Override
    public String toString() {
        return "ImmutableTree { value=" + value + ", children=" + children + " }";
    }
}
