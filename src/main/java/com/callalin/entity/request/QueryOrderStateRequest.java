package com.callalin.entity.request;

/**
 * 查询订单状态, the body of queryPremiumOrderState. No caller sets a field of its own yet, so it sends only the
 * common ApiRequest fields.
 */
public class QueryOrderStateRequest extends ApiRequest {
}
