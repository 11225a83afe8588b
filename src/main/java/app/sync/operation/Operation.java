/*
 * Describes one change to the sync tree: its kind, its source and the path it targets are fixed
 * when it is built. A subclass narrows itself to a single child through operationForChild.
 */
package app.sync.operation;

import core.Path;

import snapshot.ChildKey;

/**
 * An operation on the sync tree at a path, from a user or a server source.
 */
public abstract class Operation {
    /**
     * Kept for subclasses only; the base class offers no getter for the kind.
     */
    protected final OperationType type;
    protected final OperationSource source;
    protected final Path path;

    protected Operation(OperationType type, OperationSource source, Path path) {
        this.type = type;
        this.source = source;
        this.path = path;
    }

    public Path getPath() {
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
