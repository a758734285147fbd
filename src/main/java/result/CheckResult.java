package result;

/**
 * The outcome of a check: whether it passed, and a message (for instance what failed).
 */
public final class CheckResult<T> {
    public final boolean success;
    public final T message;

    /**
     * Nothing is checked here; any message, null included, is kept as given.
     */
    public CheckResult(boolean success, T message) {
        this.success = success;
        this.message = message;
    }
}
