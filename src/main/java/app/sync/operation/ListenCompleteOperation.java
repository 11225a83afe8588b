/*
 * Sync-tree operation signalling that a server listen has completed at a path; it carries only a
 * source and a path, with no data.
 */
package app.sync.operation;

import core.Path;

import snapshot.ChildKey;
import util.Assert;

/**
 * Represents a listen completed in the sync tree
 * 在同步树中显示完成的侦听
 */
public class ListenCompleteOperation extends Operation {
    public ListenCompleteOperation(OperationSource source, Path path) {
        super(OperationType.ListenComplete, source, path);
        // Only non-user sources are allowed.
        Assert.check(!source.isFromUser(), "Can't have a listen complete from a user source");
    }

    @Override
    public Operation operationForChild(ChildKey child) {
        // At the target, every child also gets a completion with an empty path; above it, the
        // front key is popped without checking that it equals child.
        if (this.path.isEmpty()) {
            return new ListenCompleteOperation(this.source, Path.empty());
        } else {
            return new ListenCompleteOperation(this.source, this.path.popFront());
        }
    }

    @Override
    public String toString() {
        return String.format("ListenComplete { path=%s, source=%s }",
                             this.getPath(),
                             this.getSource());
    }
}
