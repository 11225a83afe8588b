/*
 * One static check throws AssertionError with the given message when the condition is false. The
 * private constructor prevents instances.
 */
package util;

/**
 * Checks of conditions that must hold; a failed one is a programming error.
 */
public final class Assert {
    private Assert() {
    }

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
