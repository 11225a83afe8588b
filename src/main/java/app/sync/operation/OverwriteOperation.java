/*
 * Sync-tree put operation that replaces the node at its path with a snapshot.
 */
package app.sync.operation;

import core.Path;

import snapshot.ChildKey;
import snapshot.Node;

/**
 * Represents an overwrite operation in the sync tree (a put operation).
 * 表示同步树中的覆盖操作(put操作)。
 */
public class OverwriteOperation extends Operation {
    private final Node snapshot;

    public OverwriteOperation(OperationSource source, Path path, Node snapshot) {
        super(OperationType.Overwrite, source, path);
        this.snapshot = snapshot;
    }

    @Override
    public Operation operationForChild(ChildKey child) {
        // At the target, each child gets an overwrite with the snapshot's matching immediate
        // child.
        if (this.path.isEmpty()) {
            return new OverwriteOperation(this.source,
                                          Path.empty(),
                                          this.snapshot.getImmediateChild(child));
        } else {
            // Above the target, the front key is popped without checking that it equals child, and
            // the whole snapshot is carried down.
            return new OverwriteOperation(this.source, this.path.popFront(), this.snapshot);
        }
    }

    public Node getSnapshot() {
        return snapshot;
    }

    @Override
    public String toString() {
        return String.format("Overwrite { path=%s, source=%s, snapshot=%s }",
                             this.getPath(),
                             this.getSource(),
                             this.snapshot);
    }
}
