package com.elbelix.themechange.changer.pay.billing.model;

import android.util.SparseArray;

/**
 * 商品放置位置
 */
public enum SkuPlacement {
    /**
     * cam金币商城
     */
    COINS_STORE(1),

    /**
     * 订阅弹窗
     */
    SUBSCRIBE(2),

    /**
     * 首次充值
     */
    FIRST_RECHARGE(3),

    /**
     * 相机商城
     */
    CAM_COIN(4),

    /**
     * message
     */
    MESSAGE_UNLOCK(6);

    /**
     * Empty holder with no members.
     */
    public static final Companion Companion = new Companion();

    private final int value;
    /**
     * Lookup from numeric value to constant, filled once in the static block. Value 5 is unused
     * and maps to nothing.
     */
    public static final SparseArray<SkuPlacement> map = new SparseArray<>();

    /**
     * 构造器
     *
     * @param value 值
     */
    SkuPlacement(int value) {
        this.value = value;
    }

    static {
        for (SkuPlacement placement : values()) {
            map.put(placement.value, placement);
        }
    }

    /**
     * value of 值
     *
     * @param placement 值
     * @return 放置位置
     */
    public static SkuPlacement valueOf(int placement) {
        // Returns null for values with no constant, such as 0 or 5, rather than throwing like the
        // name-based valueOf.
        return map.get(placement);
    }

    /**
     * 获取值
     *
     * @return 值
     */
    public int getValue() {
        return value;
    }

    public static final class Companion {
    }

}
