package handler;

/**
 * Told the last verify answer once every purchase of a batch has been verified (or refused).
 */
public interface VerifyResultHandler {
    /**
     * result is typed Object, so the implementer must know its concrete type.
     */
    void onResult(Object result);
}
