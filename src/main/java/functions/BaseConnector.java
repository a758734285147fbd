package functions;

import io.reactivex.functions.Consumer;

/**
 * The Rx consumer the payment repositories take their results (and errors) with.
 */
public interface BaseConnector extends Consumer<Object> {
}
