/*
 * Declares only the callback shape; nothing here decides which method is called.
 */
package permission;

/**
 * A pending action behind a runtime permission: run it once granted, ask the system again after
 * the rationale dialog, or drop it.
 */
public interface PermissionCallback {
    void onGranted();

    void proceed();

    void cancel();
}
