package com.callalin.entity.request;

/**
 * 会员下单, the body of placePremiumOrder: the plan chosen and how it is to be paid.
 */
public class PlaceOrderRequest extends ApiRequest {
    private String premiumTypeId;
    private String payType;

    public void setPremiumTypeId(String premiumTypeId) {
        this.premiumTypeId = premiumTypeId;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPremiumTypeId() {
        return premiumTypeId;
    }

    public String getPayType() {
        return payType;
    }
}
