package handlers;

import io.reactivex.functions.Consumer;

/**
 * The Rx consumer of a failed payment server call's error.
 */
public interface ErrorConsumer extends Consumer<Object> {
}
