package functions;

/**
 * An action handed over to run later, such as what a dialog does once the user confirms.
 */
public interface Callback<R> {
    /**
     * Takes no arguments. R is whatever the deferred action hands back.
     */
    R invoke();
}
