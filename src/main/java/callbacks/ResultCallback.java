package callbacks;

/**
 * Receives the answer of a payment server call: a T, or null when the call failed or was not made.
 */
public interface ResultCallback<T> {
    /**
     * Typed as Object, so receivers cast to T after checking for null.
     */
    void onResult(Object result);
}
