package com.callalin.entity.request;

/**
 * 查询会员类型, the body of getPremiumTypes. No caller sets a field of its own yet, so it sends only the
 * common ApiRequest fields.
 */
public class PremiumTypeRequest extends ApiRequest {
}
