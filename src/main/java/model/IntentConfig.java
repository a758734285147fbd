package model;

/**
 * How the intent page waits for the payment app: the pending time-out (seconds) and the start type
 * (1 = start the app without waiting for its result, else start it for a result).
 */
public final class IntentConfig {
    /**
     * In seconds. PaymentChannelInfo builds one only when this is above 0.
     */
    public final int pendingTimeOut;
    /**
     * Only 1 means start without waiting; any other value starts for a result.
     */
    public final int startType;

    public IntentConfig(int pendingTimeOut, int startType) {
        this.pendingTimeOut = pendingTimeOut;
        this.startType = startType;
    }
}
