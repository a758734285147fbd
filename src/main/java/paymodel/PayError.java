package paymodel;

/**
 * Why a purchase did not go through: the code GooglePayChannel gives the store's response.
 */
public final class PayError {
    /**
     * Stays 0 until the channel sets it.
     */
    public int code;
}
