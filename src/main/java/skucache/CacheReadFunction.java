package skucache;

import com.elbelix.themechange.changer.pay.billing.model.SkuItem;
import com.elbelix.themechange.changer.pay.billing.repository.SkuRepository;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.functions.Function;
import json.JsonHelper;
import paycache.SkuCache;

/**
 * Reads the sku items stored under a cache key and merges them into the repository's products
 * (the cached items as they are when the sku info is not known yet).
 */
public final class CacheReadFunction implements Function<String, Map<Integer, Map<String, SkuItem>>> {
    /**
     * The full generic type lets Gson turn the JSON's string keys back into Integer keys and read
     * each value as a SkuItem.
     */
    private static final Type ITEMS = new TypeToken<Map<Integer, Map<String, SkuItem>>>() { }.getType();
    private final SkuRepository repository;

    public CacheReadFunction(SkuRepository repository) {
        this.repository = repository;
    }

    @Override
    public Map<Integer, Map<String, SkuItem>> apply(String key) {
        byte[] data = SkuCache.getInstance().read(key);
        Map<Integer, Map<String, SkuItem>> cached = null;
        if (data != null) {
            // The cached bytes are read as UTF-8 JSON.
            cached = JsonHelper.fromJSON(new String(data, StandardCharsets.UTF_8), ITEMS);
        }
        // With nothing cached, an empty map is merged, never null.
        return repository.mergeSkus(cached != null ? cached : new HashMap<>());
    }
}
