package paycallback;

import com.elbelix.themechange.changer.pay.billing.model.SkuItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The page that shows a channel's items: it gets them, per placement value, on the main thread.
 */
public interface PageCallback {
    /**
     * Called on the main thread, so the page may update its views here.
     */
    void onSkuItemsLoaded(HashMap<Integer, ArrayList<SkuItem>> items);
}
