package payconfig;

import java.util.Map;

import app.model.ItemList;
import app.model.Payment;
import io.reactivex.Observable;

/**
 * The app's callbacks the payment SDK calls: events, the token of a request, the coin balance
 * having changed (with the user info it now has), a reward ad, and a finished asset download.
 */
public interface IConfig {
    void sendEvent(String event);

    void sendEvent(String event, Map<String, Object> params);

    /**
     * Gives the token asynchronously; nothing comes until the caller subscribes.
     */
    Observable<String> token(String value);

    Payment stringWrap();

    /**
     * The user info is as it stands after the coin change.
     */
    void refreshCoin(ItemList userInfo);

    void rewardAd();

    void assetsDwonloadSuccess();
}
