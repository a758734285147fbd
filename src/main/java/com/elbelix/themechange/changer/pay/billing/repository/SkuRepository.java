package com.elbelix.themechange.changer.pay.billing.repository;

import com.elbelix.themechange.changer.pay.billing.model.SkuItem;
import com.elbelix.themechange.changer.pay.billing.model.SkuPlacement;
import com.elbelix.themechange.changer.pay.usercenter.UserCenter;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import io.reactivex.disposables.Disposable;
import json.JsonHelper;
import paycache.SkuCache;
import paymodel.IabSku;

/**
 * A channel's sku repository: the products of the payment server's sku info (by placement and by
 * product id) and the items built from them, keyed by placement value and product id, which it
 * keeps in the sku cache and hands to its listener.
 */
public final class SkuRepository {
    /**
     * Placement value, then product id, then item. dispatchSkus replaces the whole content each
     * time.
     */
    public final Map<Integer, Map<String, SkuItem>> skuMap = new HashMap<>();
    public final SkuCallback callback;
    /** The repository's running subscriptions, disposed with its channel. */
    public final Set<Disposable> disposables = new HashSet<>();

    public SkuRepository(SkuCallback callback) {
        this.callback = callback;
    }

    public Map<Integer, Map<String, SkuItem>> getSkuItems() {
        return skuMap;
    }

    public SkuCallback getListener() {
        return callback;
    }

    /** The products of the sku info by placement (products of an unknown placement left out). */
    public Map<SkuPlacement, Map<String, IabSku>> getPlacementSkus() {
        Map<SkuPlacement, Map<String, IabSku>> placements = new LinkedHashMap<>();
        for (IabSku iabSku : IabSku.of(UserCenter.INSTANCE.getSkuInfo())) {
            // Products without a known placement are left out.
            if (iabSku.placement != null) {
                Map<String, IabSku> skus = placements.get(iabSku.placement);
                if (skus == null) {
                    skus = new LinkedHashMap<>();
                    placements.put(iabSku.placement, skus);
                }
                // If a product id repeats within one placement, the last product wins.
                skus.put(iabSku.sku, iabSku);
            }
        }
        return placements;
    }

    /** The products of the sku info by product id. */
    public Map<String, IabSku> getIabSkus() {
        Map<String, IabSku> skus = new LinkedHashMap<>();
        for (IabSku iabSku : IabSku.of(UserCenter.INSTANCE.getSkuInfo())) {
            // A product id listed under several placements keeps the last one listed.
            skus.put(iabSku.sku, iabSku);
        }
        return skus;
    }

    /** The items of every placement by product id. */
    public Map<String, SkuItem> getSkuMap() {
        Map<String, SkuItem> items = new HashMap<>();
        for (Map<String, SkuItem> placement : skuMap.values()) {
            // A product id found in several placements keeps whichever placement the HashMap
            // visits last, and that order is not defined.
            items.putAll(placement);
        }
        return items;
    }

    /**
     * The items of the sku info's products, each merged with the known item of the same placement
     * and product; the known items as they are while the sku info is not known.
     */
    public Map<Integer, Map<String, SkuItem>> mergeSkus(Map<Integer, Map<String, SkuItem>> known) {
        Map<SkuPlacement, Map<String, IabSku>> placements = getPlacementSkus();
        // When the sku info has no placed products, the argument itself is returned, not a copy.
        if (placements.isEmpty()) {
            return known;
        }
        Map<Integer, Map<String, SkuItem>> merged = new HashMap<>();
        for (Map.Entry<SkuPlacement, Map<String, IabSku>> placement : placements.entrySet()) {
            // Cached fields carry over for products still offered. Products and placements missing
            // from the sku info are dropped.
            Map<String, SkuItem> knownItems = known.get(placement.getKey().getValue());
            Map<String, SkuItem> items = new HashMap<>();
            for (IabSku iabSku : placement.getValue().values()) {
                SkuItem item = SkuItem.fromIabSku(iabSku);
                items.put(iabSku.sku, item.mergeCachedSku(knownItems == null ? null : knownItems.get(iabSku.sku)));
            }
            merged.put(placement.getKey().getValue(), items);
        }
        return merged;
    }

    /** Builds the items from the sku info, keeps them in the sku cache and hands them to the listener. */
    public void dispatchSkus() {
        // Copy before clearing: mergeSkus can return its argument as is, and clearing skuMap would
        // otherwise leave it empty.
        Map<Integer, Map<String, SkuItem>> merged = mergeSkus(new HashMap<>(skuMap));
        skuMap.clear();
        skuMap.putAll(merged);
        // The cache holds the whole map as UTF-8 JSON, rewritten on every dispatch.
        SkuCache.getInstance().write(JsonHelper.toJSON(skuMap).toString().getBytes(StandardCharsets.UTF_8));
        // Without a listener, the items are still cached.
        if (callback != null) {
            callback.onSkuDataLoaded(skuMap);
        }
    }
}
