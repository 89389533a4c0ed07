package com.callalin.entity.response;

import com.callalin.entity.PremiumTypeInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 会员类型列表, the payload of getPremiumTypes: the plans on offer.
 */
public class PremiumTypeResp implements Serializable {
    private List<PremiumTypeInfo> premiumTypeList;

    public List<PremiumTypeInfo> getPremiumTypeList() {
        return premiumTypeList;
    }
}
