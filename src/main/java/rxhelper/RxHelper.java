package rxhelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs an Observable's work on the io threads and hands its value or error to the consumers on the
 * main thread.
 */
public final class RxHelper {
    private RxHelper() {
    }

    @SuppressWarnings("unchecked")
    public static Disposable subscribe(Observable<?> observable, Consumer<Object> onNext, Consumer<? super Throwable> onError) {
        return ((Observable<Object>) observable).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError);
    }
}
