/*
 * Sync-tree operation for a user write being acknowledged or reverted, carrying a Boolean tree
 * that marks the affected paths. operationForChild narrows it one level at a time. While the path
 * is non-empty it pops the front key; once the path is empty it returns itself if the whole
 * location is marked, or otherwise descends into the affected tree.
 */
package app.sync.operation;

import core.Path;

import snapshot.ChildKey;
import util.Assert;
import util.ImmutableTree;

/**
 * Represents a user ack in the sync tree.
 * 用户在同步树的ack
 */
public class AckUserWriteOperation extends Operation {
    /**
     * Passed unchanged to every child operation this one produces.
     */
    private final boolean revert;
    private final ImmutableTree<Boolean> affectedTree;

    /**
     * @param affectedTree A tree containing true for each affected path. Affected paths can't overlap.
     */
    public AckUserWriteOperation(Path path, ImmutableTree<Boolean> affectedTree, boolean revert) {
        super(OperationType.AckUserWrite, OperationSource.USER, path);
        this.affectedTree = affectedTree;
        this.revert = revert;
    }

    @Override
    public Operation operationForChild(ChildKey child) {
        // The caller must pass the path's front key; any other child fails the assertion.
        if (!this.path.isEmpty()) {
            Assert.check(this.path.front()
                         .equals(child), "operationForChild called for unrelated child.");
            return new AckUserWriteOperation(this.path.popFront(),
                                             this.affectedTree,
                                             this.revert);
        } else if (this.affectedTree.getValue() != null) {
            Assert.check(this.affectedTree.getChildren()
                                          .isEmpty(),
                         "affectedTree should not have overlapping affected paths.");
            // All child locations are affected as well; just return same operation.
            return this;
        } else {
            // For example, an affected tree marking "a/b", narrowed for child "a", becomes a tree
            // marking just "b".
            ImmutableTree<Boolean> childTree = this.affectedTree.subtree(new Path(child));
            return new AckUserWriteOperation(Path.empty(), childTree, this.revert);
        }
    }

    public ImmutableTree<Boolean> getAffectedTree() {
        return affectedTree;
    }

    public boolean getRevert() {
        return revert;
    }


    @Override
    public String toString() {
        return String.format("AckUserWrite { path=%s, revert=%s, affectedTree=%s }",
                             this.getPath(),
                             this.revert,
                             this.affectedTree);
    }
}
