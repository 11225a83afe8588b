/*
 * Sync-tree operation that applies a CompoundWrite of several child writes at a path, and narrows
 * itself toward one child at a time as the tree is walked.
 */
package app.sync.operation;

import core.CompoundWrite;
import core.Path;

import snapshot.ChildKey;

/**
 * Represents a merge operation in the sync tree.
 * 表示同步树中的合并操作
 */
public class MergeOperation extends Operation {
    private final CompoundWrite children;

    public MergeOperation(OperationSource source, Path path, CompoundWrite children) {
        super(OperationType.Merge, source, path);
        this.children = children;
    }

    @Override
    public Operation operationForChild(ChildKey child) {
        if (this.path.isEmpty()) {
            // At the target, the child's share of the write decides the result. An empty share
            // gives null, meaning no operation for that child. A complete node becomes an
            // Overwrite at the child, and a partial write stays a Merge.
            CompoundWrite childTree = this.children.childCompoundWrite(new Path(child));
            if (childTree.isEmpty()) {
                return null;
            } else if (childTree.getCompleteNode() != null) {
                return new OverwriteOperation(this.source,
                                              Path.empty(),
                                              childTree.getCompleteNode());
            } else {
                return new MergeOperation(this.source, Path.empty(), childTree);
            }
        } else if (this.path.front()
                            .equals(child)) {
            return new MergeOperation(this.source, this.path.popFront(), this.children);
        } else {
            return null;
        }
    }

    public CompoundWrite getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return String.format("Merge { path=%s, source=%s, children=%s }",
                             this.getPath(),
                             this.getSource(),
                             this.children);
    }
}
