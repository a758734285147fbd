package androidx.appcompat.view;

/**
 * String helpers the app's code calls in their shrunk form.
 */
public final class a_2 {
    private a_2() {
    }

    /** Joins two strings. */
    public static String b(String first, String second) {
        return first + second;
    }
}
