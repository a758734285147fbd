package reactive;

import io.reactivex.functions.Consumer;

/**
 * The Rx consumer the payment channels take the payment server's answers (and errors) with.
 */
public interface ValueConsumer extends Consumer<Object> {
}
