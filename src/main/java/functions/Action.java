package functions;

/**
 * An Rx action the payment repositories run when a task completes.
 */
public interface Action extends io.reactivex.functions.Action {
    /**
     * Redeclared without throws Exception, so implementations cannot throw checked exceptions.
     */
    @Override
    void run();
}
