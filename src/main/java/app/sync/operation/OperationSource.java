/*
 * Splits operations by origin; isFromUser is true only for USER.
 */
package app.sync.operation;

/**
 * Where an operation comes from: the user's own writes, or the server.
 */
public enum OperationSource {
    USER,
    SERVER;

    public boolean isFromUser() {
        return this == USER;
    }
}
