package androidx.appcompat.view;

/**
 * String helpers of the app's code.
 */
public final class StringJoin {
    private StringJoin() {
    }

    /** Joins two strings. */
    public static String join(String first, String second) {
        return first + second;
    }
}
