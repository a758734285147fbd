package kotlinx.coroutines;

import com.elbelix.themechange.changer.pay.api.PaymentCall;

import io.reactivex.Observable;

/**
 * Turns a payment server call into an Observable: on subscription it asks the server at the path
 * and emits the answer (or the error).
 */
public final class PaymentCalls {
    private PaymentCalls() {
    }

    public static Observable<Object> observe(String path, PaymentCall call) {
        // The call runs on each subscription, not now. Whatever it throws goes to onError.
        return Observable.fromCallable(() -> call.call(path));
    }
}
