package paycache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import analytics.Analytics;

/**
 * The sku cache: the last sku items, as UTF-8 JSON, in the app's cache folder under the key
 * "cache_key_bsi".
 */
public final class SkuCache {
    public static final String KEY = "cache_key_bsi";
    private static final SkuCache INSTANCE = new SkuCache();

    private SkuCache() {
    }

    public static SkuCache getInstance() {
        return INSTANCE;
    }

    public void write(byte[] data) {
        // write always stores under KEY, replacing the previous bytes.
        File file = file(KEY);
        try {
            // mkdirs returns false when the folder already exists; the result is not needed.
            file.getParentFile().mkdirs();
            // A failed write is only logged; the caller is not told.
            Files.write(file.toPath(), data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The bytes stored under the key, or null when there are none. */
    public byte[] read(String key) {
        File file = file(key);
        try {
            // A missing file gives null, and so does a failed read.
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File file(String key) {
        // Analytics' context must be set before the first access.
        return new File(new File(Analytics.INSTANCE.getContext().getCacheDir(), "sku_cache"), key);
    }
}
