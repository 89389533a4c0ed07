package com.callalin.entity.response;

import java.io.Serializable;

/**
 * 订单状态, the payload of queryPremiumOrderState. No caller reads any member yet, so it declares none.
 */
public class QueryPremiumOrderResp implements Serializable {
}
