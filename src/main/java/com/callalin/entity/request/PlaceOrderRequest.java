package com.callalin.entity.request;

/**
 * 会员下单, the body of placePremiumOrder. No caller sets a field of its own yet, so it sends only the
 * common ApiRequest fields.
 */
public class PlaceOrderRequest extends ApiRequest {
}
