package com.callalin.entity.response;

import java.io.Serializable;

/**
 * 系统配置项. The switches ConfigSync stores; it reads them as fields.
 */
public class CommonConfigResponse implements Serializable {

    // 广告是否开启
    public boolean isAdOpen;

    // 是否重试弹出广告
    public boolean isAdRetryOpen;

    // PLP 广告功能是否开启
    public boolean isShowPlpAd;
}
