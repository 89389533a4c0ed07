/*
 * Describes one purchasable membership plan: its id, type, length in months, locale, integer
 * prices, currency and descriptive texts. Prices are kept as ints and turned into display strings
 * only on read, each through SneakerUtils.formatPrice, so every display getter depends on that
 * helper. The constructor sets the core plan fields, and the price strings, trial period, level
 * and storage arrive later through setters.
 */
package com.callalin.entity;

import java.util.Objects;

import app.helper.SneakerUtils;

/**
 * 会员类型信息
 */
public class PremiumTypeInfo {

    /**
     * Both state constants are plain strings; this class never checks state against them, so any
     * string can be stored.
     */
    public static final String STATE_ENABLED = "enabled";

    public static final String STATE_DISABLED = "disable";


    // 月
    public static final int TYPE_MONTH = 1;
    // 长期
    public static final int TYPE_FOREVER = 2;
    // 自动续费
    public static final int TYPE_SUBSCRIBE = 4;
    // 试用
    public static final int TYPE_TRIAL = 3;
    // 自动续费
    public static final int TYPE_SUB = 4;

    // id
    private String premiumTypeId;
    // 类型
    private int premiumType;
    // 累计月份
    private int premiumMonth;
    // 区域
    private String locale;
    // 货币金额
    private int originalPrice;
    // 优惠后金额
    private int discountPrice;
    // 描述
    private String typeDesc;
    // 备注
    private String promoteDesc;
    // 货币类型
    private String currencyType;
    // 货币符号
    private String currencySymbol;
    // 状态
    private String state;

    private String priceStr;

    // 试用期
    private String freeTrialPeriod;

    // 等级
    private String premiumLevel;

    private long storage;

    private String priceStrWithPeriod;

    /**
     * Leaves priceStr, priceStrWithPeriod, freeTrialPeriod, premiumLevel and storage at their
     * defaults (null or 0), so their getters return those until the matching setter runs.
     */
    public PremiumTypeInfo(String premiumTypeId, int premiumType, int premiumMonth,
                           String locale, int originalPrice, int discountPrice,
                           String typeDesc, String promoteDesc, String currencyType,
                           String currencySymbol, String state) {
        this.premiumTypeId = premiumTypeId;
        this.premiumType = premiumType;
        this.premiumMonth = premiumMonth;
        this.locale = locale;
        this.originalPrice = originalPrice;
        this.discountPrice = discountPrice;
        this.typeDesc = typeDesc;
        this.promoteDesc = promoteDesc;
        this.currencyType = currencyType;
        this.currencySymbol = currencySymbol;
        this.state = state;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    /**
     * Builds the currency symbol plus the discounted price, two spaces, the symbol plus the
     * original price, one space, then typeDesc. Both prices go through formatPrice, and a null
     * symbol or typeDesc prints as the text "null".
     */
    public String getDetailDesc() {
        String detailStr = String.format("%s%s  %s%s %s", getCurrencySymbol(),
                getDiscountPriceYuan(),
                getCurrencySymbol(),
                getOrgPriceYuan(),
                typeDesc);
        return detailStr;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public String getDiscountPriceYuan() {
        return SneakerUtils.formatPrice(discountPrice);
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Splits the discounted price evenly over the plan's months. A month count of zero or below
     * falls back to the full discounted price, which also keeps the division below from dividing
     * by zero.
     */
    public String getMonthlyPrice() {
        if (premiumMonth <= 0) {
            return getDiscountPriceYuan();
        } else {
            // Integer division truncates before formatting: 6000 over 12 months gives 500, while
            // 1000 over 3 gives 333 and the remainder of 1 is dropped.
            return SneakerUtils.formatPrice(discountPrice / premiumMonth);
        }
    }

    public String getOrgPriceYuan() {
        return SneakerUtils.formatPrice(originalPrice);
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public String getPremiumLevel() {
        return premiumLevel;
    }

    public int getPremiumMonth() {
        return premiumMonth;
    }

    public int getPremiumType() {
        return premiumType;
    }

    public String getPremiumTypeId() {
        return premiumTypeId;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public String getPriceStrWithPeriod() {
        return priceStrWithPeriod;
    }

    public String getPromoteDesc() {
        return promoteDesc;
    }

    public String getState() {
        return state;
    }

    public long getStorage() {
        return storage;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    /**
     * Matches only TYPE_FOREVER (2), so the monthly, trial and subscription types all return
     * false.
     */
    public boolean isForever() {
        return premiumType == TYPE_FOREVER;
    }

    /**
     * Null-safe: a level that was never set stays null and compares unequal, so this is false
     * until setPremiumLevel("SUPER") is called.
     */
    public boolean isSuper() {
        return Objects.equals(premiumLevel, "SUPER");
    }

    /**
     * True only for exactly 12 months, so a 24-month plan is not treated as yearly.
     */
    public boolean isYearly() {
        return premiumMonth == 12;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setDiscountPrice(int discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setFreeTrialPeriod(String freeTrialPeriod) {
        this.freeTrialPeriod = freeTrialPeriod;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPremiumLevel(String premiumLevel) {
        this.premiumLevel = premiumLevel;
    }

    public void setPremiumMonth(int premiumMonth) {
        this.premiumMonth = premiumMonth;
    }

    public void setPremiumType(int premiumType) {
        this.premiumType = premiumType;
    }

    public void setPremiumTypeId(String premiumTypeId) {
        this.premiumTypeId = premiumTypeId;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    public void setPriceStrWithPeriod(String priceStrWithPeriod) {
        this.priceStrWithPeriod = priceStrWithPeriod;
    }

    public void setPromoteDesc(String promoteDesc) {
        this.promoteDesc = promoteDesc;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStorage(long storage) {
        this.storage = storage;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }
}
