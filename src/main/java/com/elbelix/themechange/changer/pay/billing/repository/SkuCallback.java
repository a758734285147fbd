/*
 * A listener for SKU maps keyed by integer and then by string. VerifyResultConsumer calls
 * onComplete once a batch has been applied and the SKUs dispatched.
 */
package com.elbelix.themechange.changer.pay.billing.repository;

import com.elbelix.themechange.changer.pay.billing.model.SkuItem;

import java.util.Map;

public interface SkuCallback {
    void onSkuDataLoaded(Map<Integer, Map<String, SkuItem>> skus);
    void onComplete();
}
