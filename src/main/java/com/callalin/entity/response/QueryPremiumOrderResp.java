package com.callalin.entity.response;

import java.io.Serializable;

/**
 * 订单状态, the payload of queryPremiumOrderState. Only the server marks an order paid.
 */
public class QueryPremiumOrderResp implements Serializable {
    public static final int STATE_PAID = 1;

    private String orderId;
    private int state;

    public String getOrderId() {
        return orderId;
    }

    public boolean isPaid() {
        return state == STATE_PAID;
    }
}
