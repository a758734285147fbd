/*
 * SkuItem describes one purchasable product, built in three layers: server settings, then live
 * store details, then values kept from an earlier cached copy. parse and fromIabSku build the item
 * through Companion.fromSkuInfo, which copies settings fields in and turns the price text into
 * micros and a symbol-prefixed price. mergeStoreSku then writes the store's price, currency, type,
 * description and raw JSON over those values. mergeCachedSku fills only the price fields that are
 * still empty or zero, so calling it after mergeStoreSku keeps the store values. Both merge
 * methods change this item and return it, so calls can be chained.
 */
package com.elbelix.themechange.changer.pay.billing.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.elbelix.themechange.changer.pay.billing.channel.google.iab.model.SkuType;
import com.elbelix.themechange.changer.pay.model.PayEscapeProguard;

import app.model.ConnectionSettings;

import java.util.Currency;
import java.util.Locale;

import org.json.JSONException;

import paymodel.IabSku;

import serial.SerialField;

/**
 * 购买项
 */
public final class SkuItem implements PayEscapeProguard {
    /**
     * Single shared instance that holds the settings parser; parse goes through it rather than
     * through a constructor.
     */
    public static final Companion Companion = new Companion();

    @SerialField(name = "productId")
    private String productId;

    @SerialField(name = "priority")
    private int priority;

    @SerialField(name = "title")
    private String title;

    @SerialField(name = "gems")
    public int gems;

    @SerialField(name = "months")
    public int months;

    @SerialField(name = "rewardVipDays")
    private int rewardVipDays;

    @SerialField(name = "rewardVipMonths")
    public int rewardVipMonths;

    @SerialField(name = "rewardDays")
    private int rewardDays;

    @SerialField(name = "days")
    private int days;

    @SerialField(name = "currency")
    private String currency;

    @SerialField(name = "price")
    private String price;

    /**
     * Price in millionths of a currency unit. fromSkuInfo and mergeStoreSku both write it, and
     * mergeCachedSku treats 0 as "not yet known".
     */
    @SerialField(name = "priceMicros")
    private long priceMicros;

    @SerialField(name = "totalPrice")
    private String totalPrice;

    @SerialField(name = "unitPrice")
    private String unitPrice;

    @SerialField(name = "subPeriod")
    private int subPeriod;

    @SerialField(name = "subTitle")
    private String subTitle;

    @SerialField(name = "discount")
    private float discount;

    /**
     * Read through getLogPurchasediscount, which falls back to 1 when the stored value is zero or
     * negative.
     */
    @SerialField(name = "logPurchasediscount")
    private float logPurchasediscount;

    @SerialField(name = "isActive")
    private boolean isActive;

    @SerialField(name = "rewardCounts")
    private int rewardCounts;

    @SerialField(name = "firstRewardCoins")
    private int firstRewardCoins;

    @SerialField(name = "dayRewardCoins")
    private int dayRewardCoins;

    @SerialField(name = "isDefaultSelect")
    private boolean isDefaultSelect;

    /**
     * Selection flag from the settings, stored under the serial name "isSelected" but read only
     * through selected(); fromSkuInfo fills it from si.compress.
     */
    @SerialField(name = "isSelected")
    private boolean selected;

    /**
     * Selection state kept only at runtime and left out of serialization; isSelected() and
     * setSelected() read and write this field, not the configured one above.
     */
    @SerialField(serialize = false)
    private boolean isSelected;

    @SerialField(name = "isVipRewardCoins")
    private boolean isVipRewardCoins;

    @SerialField(name = "type")
    private SkuType type;

    /**
     * Placement object, not serialized. It stays COINS_STORE unless fromIabSku or setSkuPlacement
     * changes it; only fromIabSku sets it together with placementType.
     */
    private transient SkuPlacement skuPlacement = SkuPlacement.COINS_STORE;

    /**
     * Introductory price in micros, copied from SkuDetails by mergeStoreSku and not touched by
     * mergeCachedSku.
     */
    @SerialField(name = "probationPriceMicros")
    private long probationPriceMicros;

    @SerialField(name = "freeTrialPeriod")
    private String freeTrialPeriod;

    @SerialField(name = "isProbation")
    private boolean isProbation;

    @SerialField(name = "probationDays")
    private int probationDays;

    /**
     * Integer value of a SkuPlacement. It stays 0 (no placement) unless it is set, and isVipItem
     * compares it with SUBSCRIBE's value.
     */
    private int placementType;

    /**
     * Original store JSON, kept so getSkuDetail can rebuild a SkuDetails object on demand.
     */
    private String skuDetailJson;

    /**
     * Purchase linked to this item. It is left out of serialization, so it is lost when the item
     * is rebuilt from serialized data.
     */
    @SerialField(serialize = false)
    private Purchase purchase;

    /**
     * @param productId 商品id
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * @param priority 优先级
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * @param title 标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param days 天数
     */
    public void setDays(int days) {
        this.days = days;
    }

    /**
     * @param months 月数
     */
    public void setMonths(int months) {
        this.months = months;
    }

    /**
     * @param currency 币种
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * @param price 价格
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * @param priceMicros 价格(micro 单位)
     */
    public void setPriceMicros(long priceMicros) {
        this.priceMicros = priceMicros;
    }

    /**
     * @param rewardVipDays 奖励vip day数
     */
    public void setRewardVipDays(int rewardVipDays) {
        this.rewardVipDays = rewardVipDays;
    }

    /**
     * @param rewardVipMonths 奖励vip month数
     */
    public void setRewardVipMonths(int rewardVipMonths) {
        this.rewardVipMonths = rewardVipMonths;
    }

    /**
     * @param discount 促销折扣
     */
    public void setDiscount(float discount) {
        this.discount = discount;
    }

    /**
     * @param subTitle the subTitle to set
     */
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * @return 商品id
     */
    public String getProductId() {
        return productId;
    }

    /**
     * @return 优先级
     */
    public int getPriority() {
        return priority;
    }

    /**
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return obtain days
     */
    public int getDays() {
        return days;
    }

    /**
     * @return obtain months
     */
    public int getMonths() {
        return months;
    }

    /**
     * @return 币种
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @return 价格
     */
    public String getPrice() {
        return price;
    }

    /**
     * @return 价格(micro 单位)
     */
    public long getPriceMicros() {
        return priceMicros;
    }

    /**
     * @return 奖励vip day数
     */
    public int getRewardVipDays() {
        return rewardVipDays;
    }

    /**
     * @return 奖励vip month数
     */
    public int getRewardVipMonths() {
        return rewardVipMonths;
    }

    /**
     * 是否为 vip 购买项
     *
     * @return ture:是 false: 不是
     */
    public boolean isVipItem() {
        // An item counts as VIP if it grants time or is placed in the subscribe dialog. For
        // example, days=0, months=1 gives true; days=0, months=0, placementType=2 (SUBSCRIBE)
        // gives true; all zero with placementType=1 gives false.
        return (days > 0 || months > 0) || (placementType == SkuPlacement.SUBSCRIBE.getValue());
    }

    /**
     * @return obtain discount
     */
    public float getDiscount() {
        return discount;
    }

    /**
     * @return obtain logPurchasediscount, 1 when not positive
     */
    public float getLogPurchasediscount() {
        // For example, a stored 0 or -0.5 returns 1, and 0.8 returns 0.8.
        return logPurchasediscount > 0 ? logPurchasediscount : 1;
    }

    /**
     * @param logPurchasediscount logPurchasediscount
     */
    public void setLogPurchasediscount(float logPurchasediscount) {
        this.logPurchasediscount = logPurchasediscount;
    }

    /**
     * @return configured selected state
     */
    public boolean selected() {
        return selected;
    }

    /**
     * @return 选中状态
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * @param isSelected 设置选中状态
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * @param gems gems
     */
    public void setGems(int gems) {
        this.gems = gems;
    }

    /**
     * @return gems
     */
    public int getGems() {
        return gems;
    }

    /**
     * @return obtain subTitle
     */
    public String getSubTitle() {
        return subTitle;
    }

    /**
     * @param type set sub period
     */
    public void setSubPeriod(int type) {
        this.subPeriod = type;
    }

    /**
     * @return get sub period
     */
    public int getSubPeriod() {
        return this.subPeriod;
    }

    /**
     * @param type unit price
     */
    public void setUnitPrice(String type) {
        this.unitPrice = type;
    }

    /**
     * @return unit price
     */
    public String getUnitPrice() {
        return this.unitPrice;
    }

    /**
     * @param price the totalPrice to set
     */
    public void setTotalPrice(String price) {
        this.totalPrice = price;
    }

    /**
     * @return obtain totalPrice
     */
    public String getTotalPrice() {
        return totalPrice;
    }

    /**
     * @return default select state
     */
    public boolean isDefaultSelect() {
        return isDefaultSelect;
    }

    /**
     * @param isDefaultSelect true or false
     */
    public void setDefaultSelect(boolean isDefaultSelect) {
        this.isDefaultSelect = isDefaultSelect;
    }

    /**
     * @param skuType sku type
     */
    public void setType(SkuType skuType) {
        this.type = skuType;
    }

    /**
     * @return 购买项活动状态
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * @param isActive true or false
     */
    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * @return obtain firstRewardCoins
     */
    public int getFirstRewardCoins() {
        return firstRewardCoins;
    }

    /**
     * @param firstRewardCoins first reward coins
     */
    public void setFirstRewardCoins(int firstRewardCoins) {
        this.firstRewardCoins = firstRewardCoins;
    }

    /**
     * @return obtain dayRewardCoins
     */
    public int getDayRewardCoins() {
        return dayRewardCoins;
    }

    /**
     * @param days daily reward coins
     */
    public void setDayRewardCoins(int days) {
        this.dayRewardCoins = days;
    }

    /**
     * @return isVipRewardCoins
     */
    public boolean isVipRewardCoins() {
        return isVipRewardCoins;
    }

    /**
     * @param days isVipRewardCoins
     */
    public void setVipRewardCoins(boolean days) {
        this.isVipRewardCoins = days;
    }

    /**
     * @return obtain rewardCounts
     */
    public int getRewardCounts() {
        return rewardCounts;
    }

    /**
     * @param rewardCounts 购买项奖励数量
     */
    public void setRewardCounts(int rewardCounts) {
        this.rewardCounts = rewardCounts;
    }

    /**
     * @return reward days
     */
    public int getRewardDays() {
        return rewardDays;
    }

    /**
     * @param days modify purchase item reward days
     */
    public void setRewardDays(int days) {
        this.rewardDays = days;
    }

    /**
     * @return get purchase skuType
     */
    public SkuType getType() {
        return type;
    }

    /**
     * @param skuPlacement set SkuPlacement
     */
    public void setSkuPlacement(SkuPlacement skuPlacement) {
        this.skuPlacement = skuPlacement;
    }

    /**
     * @return get SkuPlacement
     */
    public SkuPlacement getSkuPlacement() {
        return this.skuPlacement;
    }

    /**
     * Builds the item from settings only. No placement is applied, so skuPlacement stays
     * COINS_STORE and placementType stays 0.
     */
    public static SkuItem parse(ConnectionSettings si) {
        return Companion.fromSkuInfo(si);
    }

    /**
     * Builds an item from one product of the sku info, placed where the product is offered.
     */
    public static SkuItem fromIabSku(IabSku iabSku) {
        // Settings are parsed first and then the placement is applied. When iabSku.placement is
        // null, both placement fields keep their defaults.
        SkuItem item = parse(iabSku.info);
        if (iabSku.placement != null) {
            // Both placement fields are set together so that isVipItem, which reads placementType,
            // agrees with skuPlacement.
            item.setSkuPlacement(iabSku.placement);
            item.setPlacementType(iabSku.placement.getValue());
        }
        return item;
    }

    public static final class Companion {
        /**
         * 解析商品信息
         *
         * @param si 商品信息
         * @return 商品项
         */
        public final SkuItem fromSkuInfo(ConnectionSettings si) {
            // Maps the settings fields one by one onto the item. path becomes the type, retries
            // the priority, host the product id, secure the active flag, ratio the discount,
            // timeout and maxSize the VIP reward days and months, token the title, compress the
            // configured selection, mode the gems, userAgent the price and locale the currency
            // code.
            SkuItem skuItem = new SkuItem();

            String skuType = si.path;
            Locale locale = Locale.US;
            // Upper-cases with Locale.US so locale rules such as the Turkish dotted i cannot
            // change the letters. A null path, or a name that matches no SkuType constant, throws
            // out of this method because nothing here catches it.
            String upperCase = skuType.toUpperCase(locale);
            skuItem.setType(SkuType.valueOf(upperCase));
            skuItem.setPriority(si.retries);
            skuItem.setProductId(si.host);
            skuItem.isActive = si.secure;
            skuItem.setDiscount(si.ratio);
            skuItem.rewardVipDays = si.timeout;
            skuItem.rewardVipMonths = si.maxSize;
            skuItem.setTitle(si.token);
            skuItem.selected = si.compress;
            skuItem.gems = si.mode;
            // The price text is parsed only when it is non-empty. Text that is not a number is
            // ignored, so priceMicros stays 0 and mergeStoreSku or mergeCachedSku can fill it
            // later.
            if (!TextUtils.isEmpty(si.userAgent)) {
                try {
                    // The cast truncates toward zero. For example, "2.5" becomes 2.5 × 1,000,000 =
                    // 2500000.
                    skuItem.setPriceMicros((long)
                            (Double.parseDouble(si.userAgent) * 1E6));
                } catch (Exception e) {
                    // ignore
                }
            }

            // Starts from the raw price text, so if the currency lookup fails or is skipped, the
            // price has no symbol.
            String price = si.userAgent;
            try {
                if (!TextUtils.isEmpty(si.locale)) {
                    // Currency.getInstance throws for text that is not an ISO 4217 code, and the
                    // catch below swallows that error. For example, locale "USD" with userAgent
                    // "2.5" gives "$2.5" under a US default locale; locale "xx" leaves "2.5".
                    Currency currency = Currency.getInstance(si.locale);
                    if (currency != null) {
                        price = currency.getSymbol() + si.userAgent;
                    }
                }
            } catch (Throwable e) {
                // ignore
            }

            // The currency code is stored as given, even when the symbol lookup above failed.
            skuItem.setCurrency(si.locale);
            skuItem.setPrice(price);
            return skuItem;
        }
    }

    /**
     * 合并商品信息
     *
     * @param sku 商品
     * @return 商品项
     */
    public SkuItem mergeStoreSku(@Nullable SkuDetails sku) {
        // A null sku leaves the item unchanged. Otherwise the store's currency, price text,
        // description, type, introductory price, trial period and JSON replace the current values.
        if (sku != null) {
            setCurrency(sku.getPriceCurrencyCode());
            // A zero store amount is skipped so it does not wipe out micros already parsed from
            // the settings.
            if (sku.getPriceAmountMicros() != 0) {
                setPriceMicros(sku.getPriceAmountMicros());
            }
            // Written straight to the field, so the store description replaces any subtitle set
            // earlier.
            subTitle = sku.getDescription();
            setPrice(sku.getPrice());
            String skuType = sku.getType();
            Locale locale = Locale.US;
            // Same Locale.US upper-casing as in fromSkuInfo. The store's type string must name a
            // SkuType constant, or valueOf throws.
            String upperCase = skuType.toUpperCase(locale);
            setType(SkuType.valueOf(upperCase));
            probationPriceMicros = sku.getIntroductoryPriceAmountMicros();
            freeTrialPeriod = sku.getFreeTrialPeriod();
            // Keeps the store JSON so getSkuDetail can rebuild it, and so mergeCachedSku can copy
            // it to a later item.
            skuDetailJson = sku.getOriginalJson();
        }
        return this;
    }

    /**
     * 合并不变的数据
     *
     * @param cacheItem 之前缓存的购买项
     * @return 商品项
     */
    public SkuItem mergeCachedSku(@Nullable SkuItem cacheItem) {
        // A null cacheItem leaves the item unchanged.
        if (cacheItem != null) {
            // Values from a different product are not merged. TextUtils.equals treats two null ids
            // as equal, so two items without ids still merge.
            if (!TextUtils.equals(cacheItem.getProductId(), getProductId())) {
                return this;
            }
            // Currency, price and micros are filled from the cache only when missing here (empty
            // text or 0), so fresher values already set are kept.
            if (TextUtils.isEmpty(getCurrency())) {
                setCurrency(cacheItem.currency);
            }
            if (TextUtils.isEmpty(getPrice())) {
                setPrice(cacheItem.price);
            }
            if (getPriceMicros() == 0) {
                setPriceMicros(cacheItem.priceMicros);
            }

            // Trial fields and totalPrice are copied from the cache unconditionally, even when the
            // cached values are 0, false or null.
            setProbationDays(cacheItem.probationDays);
            setProbation(cacheItem.isProbation);
            totalPrice = cacheItem.totalPrice;
            // Cached JSON replaces the current JSON only when it is non-empty, so an empty cache
            // cannot clear store data merged earlier.
            if (!TextUtils.isEmpty(cacheItem.skuDetailJson)) {
                setSkuDetailJson(cacheItem.skuDetailJson);
            }
        }
        return this;
    }

    /**
     * @param setProbationPriceMicros 设置价格(micro 单位)
     */
    public void setProbationPriceMicros(long setProbationPriceMicros) {
        this.probationPriceMicros = setProbationPriceMicros;
    }

    /**
     * @return 试用期(交易期)价格(micro 单位)
     */
    public long getProbationPriceMicros() {
        return probationPriceMicros;
    }

    /**
     * @param setFreeTrialPeriod 设置试用期时间
     */
    public void setFreeTrialPeriod(String setFreeTrialPeriod) {
        this.freeTrialPeriod = setFreeTrialPeriod;
    }

    /**
     * @return 试用期周期(试用期周期编码)
     */
    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    /**
     * 是否为交易期
     *
     * @param probation true表示是订阅试用期，否则false
     */
    public void setProbation(boolean probation) {
        this.isProbation = probation;
    }

    /**
     * 是否为交易期
     *
     * @return true表示是订阅试用期，否则false
     */
    public boolean isProbation() {
        return this.isProbation;
    }

    /**
     * 交易期,天数
     *
     * @param probationDays 交易期天数
     */
    public void setProbationDays(int probationDays) {
        this.probationDays = probationDays;
    }

    /**
     * @return 交易期天数
     */
    public int getProbationDays() {
        return this.probationDays;
    }

    /**
     * @param placementType 放置类型
     */
    public void setPlacementType(int placementType) {
        this.placementType = placementType;
    }

    /**
     * @return obtain placementType
     */
    public int getPlacementType() {
        return placementType;
    }

    /**
     * @return sku detail
     */
    public SkuDetails getSkuDetail() {
        // Builds a new SkuDetails on each call. It returns null when no JSON is stored or the JSON
        // cannot be parsed.
        SkuDetails detail = null;
        try {
            if (!TextUtils.isEmpty(skuDetailJson)) {
                detail = new SkuDetails(skuDetailJson);
            }
        } catch (JSONException ignore) {
            // ignore
        }
        return detail;
    }

    /**
     * @return get sku detail json
     */
    @Nullable
    public String getSkuDetailJson() {
        return skuDetailJson;
    }

    /**
     * @param setSkuDetailJson set sku detail json
     */
    public void setSkuDetailJson(String setSkuDetailJson) {
        this.skuDetailJson = setSkuDetailJson;
    }

    /**
     * @param purchase purchase
     */
    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    /**
     * @return purchase
     */
    @Nullable
    public Purchase getPurchase() {
        return purchase;
    }
}
