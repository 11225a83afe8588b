/*
 * Wraps a tree of pending writes, where a node stored at a path holds the complete value there,
 * including all its children. childCompoundWrite moves the view down to a sub-path and returns a
 * new instance without changing this one. A caller asks for the write at the new root with
 * getCompleteNode.
 */
package core;

import snapshot.Node;
import util.ImmutableTree;

/**
 * The pending writes below a path: a tree of complete nodes. A node written at a path also covers
 * everything below it.
 */
public final class CompoundWrite {
    private final ImmutableTree<Node> writeTree;

    public CompoundWrite(ImmutableTree<Node> writeTree) {
        this.writeTree = writeTree;
    }

    /** The writes below path, relative to it. */
    public CompoundWrite childCompoundWrite(Path path) {
        ImmutableTree<Node> tree = writeTree;
        Path rest = path;
        // Steps down the tree until the path runs out or a written node is found, since a node
        // written higher up already holds everything below it.
        for (; !rest.isEmpty() && tree.getValue() == null; rest = rest.popFront()) {
            tree = tree.subtree(new Path(rest.front()));
        }
        Node node = tree.getValue();
        if (node == null || rest.isEmpty()) {
            // Either no write covers the path, or the path ends exactly on a written node, so the
            // subtree reached is the answer as it stands.
            return new CompoundWrite(tree);
        }
        // The rest of the path lies inside a written node: with a node N written at /a, asking for
        // /a/b/c gives N's child b, then that node's child c.
        for (; !rest.isEmpty(); rest = rest.popFront()) {
            node = node.getImmediateChild(rest.front());
        }
        // The node found becomes the only write of the result, at its root.
        return new CompoundWrite(new ImmutableTree<>(node));
    }

    public boolean isEmpty() {
        return writeTree.isEmpty();
    }

    /** The node written at this very path, or null when only parts below it are written. */
    public Node getCompleteNode() {
        return writeTree.getValue();
    }

    @Override
    public String toString() {
        return "CompoundWrite{" + writeTree + "}";
    }
}
