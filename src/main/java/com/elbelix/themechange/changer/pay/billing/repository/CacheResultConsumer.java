/*
 * Takes a cached SKU map, keyed by an integer and then by a string, and copies it into the owning
 * SkuRepository's skuMap before calling dispatchSkus on that repository.
 */
package com.elbelix.themechange.changer.pay.billing.repository;

import kotlin.jvm.internal.Intrinsics;

import com.elbelix.themechange.changer.pay.billing.model.SkuItem;

import functions.BaseConnector;

import java.util.Map;

public final class CacheResultConsumer implements BaseConnector {
    public final SkuRepository owner;

    public CacheResultConsumer(SkuRepository skuRepository) {
        this.owner = skuRepository;
    }

    @Override // functions.BaseConnector
    public final void accept(Object result) {
        SkuRepository helper = this.owner;
        Map<Integer, Map<String, SkuItem>> cacheResult = (Map) result;
        Intrinsics.checkNotNullParameter(helper, "this$0");
        Intrinsics.checkNotNullParameter(cacheResult, "cacheResult");
        // An empty cache returns early, so the loaded SKUs are kept and listeners are not told
        // about anything.
        if (!cacheResult.isEmpty()) {
            helper.skuMap.clear();
            helper.skuMap.putAll(cacheResult);
            helper.dispatchSkus();
        }
    }
}
