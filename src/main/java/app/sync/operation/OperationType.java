/*
 * Lists the four kinds that an Operation can hold in its type field.
 */
package app.sync.operation;

/**
 * The kinds of sync tree operation.
 */
public enum OperationType {
    Overwrite,
    Merge,
    AckUserWrite,
    ListenComplete
}
