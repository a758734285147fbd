package network;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.elbelix.themechange.changer.pay.api.PaymentRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analytics.PaymentEvents;
import app.model.SearchQuery;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import rxhelper.RxHelper;

/**
 * The payment pages' calls to the payment server: the request built from a payment bundle, the
 * order a created order leaves in the bundle, the intent that opens the order in the payment app,
 * and the calls' subscriptions, kept by the tag of the page that made them so that the page can
 * drop them when it goes. Callers name some of these by other names (the aliases below).
 */
public final class PaymentApi {
    /**
     * All access holds the lock on this map. A tag's calls stay listed, finished or not, until
     * cancel removes them.
     */
    private static final Map<Object, List<Disposable>> requests = new HashMap<>();

    private PaymentApi() {
    }

    /** The payment bundle's text values as the request's parameters. */
    public static PaymentRequest buildRequest(Bundle bundle) {
        PaymentRequest request = new PaymentRequest();
        // Only the entries bundleValues returns become parameters.
        for (Map.Entry<String, String> entry : PaymentEvents.bundleValues(bundle).entrySet()) {
            request.put(entry.getKey(), entry.getValue());
        }
        return request;
    }

    /**
     * buildPaymentRequest and buildOrderParams are other names for buildRequest.
     */
    public static PaymentRequest buildPaymentRequest(Bundle bundle) {
        return buildRequest(bundle);
    }

    public static PaymentRequest buildOrderParams(Bundle bundle) {
        return buildRequest(bundle);
    }

    /** The payment bundle a page was started with ("extra_data"; an empty one when there is none). */
    public static Bundle getExtras(Intent intent) {
        Bundle bundle = intent == null ? null : intent.getBundleExtra("extra_data");
        // Never null. A missing intent or extra gives a fresh empty bundle, which is not attached
        // to the intent.
        return bundle != null ? bundle : new Bundle();
    }

    /**
     * Another name for getExtras.
     */
    public static Bundle extractArgs(Intent intent) {
        return getExtras(intent);
    }

    /**
     * Writes the created order into the payment bundle itself (the app paying with it, when given,
     * and the order's id, when it has one) and returns that bundle.
     */
    public static Bundle fillOrderExtras(Bundle bundle, String packageName, SearchQuery order) {
        // The given bundle is changed in place and returned; only a null bundle gives a new one.
        Bundle extras = bundle != null ? bundle : new Bundle();
        if (packageName != null) {
            extras.putString("package_name", packageName);
        }
        // With an empty key, any earlier "orderId" in the bundle stays as it was.
        if (order != null && !TextUtils.isEmpty(order.key)) {
            extras.putString("orderId", order.key);
        }
        return extras;
    }

    /**
     * buildExtraData and attachOrder are other names for fillOrderExtras.
     */
    public static Bundle buildExtraData(Bundle bundle, String packageName, SearchQuery order) {
        return fillOrderExtras(bundle, packageName, order);
    }

    public static Bundle attachOrder(Bundle bundle, String packageName, SearchQuery order) {
        return fillOrderExtras(bundle, packageName, order);
    }

    /** The intent that opens the order in the payment app: its deep link (else its page) in that app. */
    public static Intent buildPayIntent(SearchQuery order, String packageName, Bundle extras) {
        // hint is the deep link; when it is empty, the page link in label is used. order must not
        // be null.
        String link = TextUtils.isEmpty(order.hint) ? order.label : order.hint;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // With a package, only that app opens the link; without one, any app that handles it may.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        return intent;
    }

    /**
     * Another name for buildPayIntent.
     */
    public static Intent buildIntent(SearchQuery order, String packageName, Bundle extras) {
        return buildPayIntent(order, packageName, extras);
    }

    /**
     * Makes the call (on the io threads, answering on the main thread); with a tag, the call is
     * kept under it until {@link #cancel} drops the tag's calls.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Disposable subscribe(Observable<?> observable, Object tag, Consumer onNext, Consumer onError) {
        Disposable disposable = RxHelper.subscribe(observable, onNext, onError);
        // A call with a null tag is not kept, so only the returned Disposable can stop it.
        if (tag != null) {
            synchronized (requests) {
                List<Disposable> list = requests.get(tag);
                if (list == null) {
                    list = new ArrayList<>();
                    requests.put(tag, list);
                }
                list.add(disposable);
            }
        }
        return disposable;
    }

    /**
     * Another name for subscribe.
     */
    public static Disposable enqueue(Observable<?> observable, Object tag, Consumer onNext, Consumer onError) {
        return subscribe(observable, tag, onNext, onError);
    }

    /** Drops the calls made under the tag (those still running give no answer). */
    public static void cancel(Object tag) {
        List<Disposable> list;
        synchronized (requests) {
            // The list is taken under the lock and disposed outside it.
            list = requests.remove(tag);
        }
        if (list != null) {
            for (Disposable disposable : list) {
                // Disposing a call that has already finished does nothing.
                disposable.dispose();
            }
        }
    }
}
