package com.callalin.entity.response;

import java.io.Serializable;

/**
 * 下单结果, the payload of placePremiumOrder. No caller reads any member yet, so it declares none.
 */
public class PlaceOrderResp implements Serializable {
}
