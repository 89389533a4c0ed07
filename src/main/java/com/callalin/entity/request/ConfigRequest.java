package com.callalin.entity.request;

/**
 * 获取系统配置项. configKey names the set of settings to return; ConfigSync passes the product
 * name its ad switches belong to.
 */
public class ConfigRequest extends ApiRequest {

    // 配置项名称
    private String configKey;

    public ConfigRequest(String configKey) {
        this.configKey = configKey;
    }
}
