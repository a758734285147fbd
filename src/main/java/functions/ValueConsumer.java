package functions;

import io.reactivex.functions.Consumer;

/**
 * An Rx consumer of any value (or error) the payment calls hand on.
 */
public interface ValueConsumer extends Consumer<Object> {
}
