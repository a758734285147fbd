package model;

/**
 * A product a payment channel can take: its sku.
 */
public final class PayInfo {
    /**
     * May be null when the item has no label; takes() skips such entries.
     */
    public final String sku;

    public PayInfo(String sku) {
        this.sku = sku;
    }
}
