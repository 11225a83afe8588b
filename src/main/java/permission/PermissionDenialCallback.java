/*
 * Implementers need to supply only proceed and cancel, because onGranted defaults to doing
 * nothing.
 */
package permission;

/**
 * A rationale-dialog callback that only asks the system again or drops the request; its grant is
 * handled by the request code alone, so it has nothing to run on a grant.
 */
public interface PermissionDenialCallback extends PermissionCallback {
    @Override
    default void onGranted() {
    }
}
