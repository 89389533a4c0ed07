package com.callalin.entity.response;

import java.io.Serializable;

/**
 * 下单结果, the payload of placePremiumOrder: the id of the order placed.
 */
public class PlaceOrderResp implements Serializable {
    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
