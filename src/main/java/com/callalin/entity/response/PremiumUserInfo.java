package com.callalin.entity.response;

import com.callalin.entity.PremiumTypeInfo;

import java.io.Serializable;
import java.util.Objects;

/**
 * 会员信息. The booleans are derived from stored fields only, with no clock check:
 * state says whether membership is none (0), valid (1) or expired (2); premiumType uses the
 * PremiumTypeInfo type codes, so 2 is forever and 3 is a free trial; premiumLevel "SUPER" marks
 * super pro. A trial is valid or expired exactly as the state is. endTime is the server's date
 * text, kept for display only. Stored as JSON by PremiumHelper, so only fields carry data.
 */
public class PremiumUserInfo implements Serializable {

    public static final int STATE_NONE = 0;
    public static final int STATE_VALID = 1;
    public static final int STATE_EXPIRED = 2;

    public static final String LEVEL_SUPER = "SUPER";

    // 会员状态
    private int state;
    // 会员类型
    private int premiumType;
    // 累计月份
    private int premiumMonth;
    // 等级
    private String premiumLevel;
    // 到期时间
    private String endTime;
    // 云存储空间
    private long storage;

    public String getEndTime() {
        return endTime;
    }

    public String getPremiumLevel() {
        return premiumLevel;
    }

    public int getPremiumMonth() {
        return premiumMonth;
    }

    public int getPremiumType() {
        return premiumType;
    }

    public long getStorage() {
        return storage;
    }

    public boolean isExpired() {
        return state == STATE_EXPIRED;
    }

    public boolean isForever() {
        return premiumType == PremiumTypeInfo.TYPE_FOREVER;
    }

    public boolean isFreeTrial() {
        return premiumType == PremiumTypeInfo.TYPE_TRIAL;
    }

    /**
     * Exact, case-sensitive match; a null premiumLevel gives false.
     */
    public boolean isSuperPro() {
        return Objects.equals(premiumLevel, LEVEL_SUPER);
    }

    public boolean isSuperProValid() {
        return isSuperPro() && isStateValid();
    }

    public boolean isStateNone() {
        return state == STATE_NONE;
    }

    public boolean isStateValid() {
        return state == STATE_VALID;
    }

    public boolean isTrialExpired() {
        return isFreeTrial() && isExpired();
    }

    public boolean isTrialValid() {
        return isFreeTrial() && isStateValid();
    }
}
