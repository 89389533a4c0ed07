package com.callalin.entity.response;

import java.io.Serializable;

/**
 * 会员类型列表, the payload of getPremiumTypes. No caller reads any member yet, so it declares none.
 */
public class PremiumTypeResp implements Serializable {
}
