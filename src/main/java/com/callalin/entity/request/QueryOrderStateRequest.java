package com.callalin.entity.request;

/**
 * 查询订单状态, the body of queryPremiumOrderState: the order placed by placePremiumOrder.
 */
public class QueryOrderStateRequest extends ApiRequest {
    private String orderId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
