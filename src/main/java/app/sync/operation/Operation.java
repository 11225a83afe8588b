package app.sync.operation;

import core.Path2;

import snapshot.ChildKey;

/**
 * An operation on the sync tree at a path, from a user or a server source.
 */
public abstract class Operation {
    protected final OperationType type;
    protected final OperationSource source;
    protected final Path2 path;

    protected Operation(OperationType type, OperationSource source, Path2 path) {
        this.type = type;
        this.source = source;
        this.path = path;
    }

    public Path2 getPath() {
        return path;
    }

    public OperationSource getSource() {
        return source;
    }

    /**
     * The part of this operation that applies to child, or null when it does not touch child.
     */
    public abstract Operation operationForChild(ChildKey child);
}
