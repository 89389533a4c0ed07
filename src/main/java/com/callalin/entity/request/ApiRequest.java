/*
 * Base of the API request bodies. It carries the common fields (signature, nonce, app type and
 * version, locale, user id, session key and device id), and subclasses add their own. generateSign
 * signs the whole object as Gson serializes it, so call it only after every other field, nonce
 * included, has been set.
 */
package com.callalin.entity.request;

import com.google.gson.Gson;

import org.json.JSONObject;

import app.helper.SneakerUtils;

/**
 * api 请求基本组件
 */
public class ApiRequest {

    /**
     * 一次性签名
     */
    String sign;

    /**
     * 一次性
     */
    long nonce;

    /**
     * app类型
     */
    protected int appType;

    /**
     * app 版本
     */
    protected int appVersion;

    /**
     * 区域
     */
    String  locale;
    /**
     * 用户id
     */
    protected long uid;

    /**
     * 会话id
     */
    protected String sessionKey;

    private String deviceId;

    /**
     * Gson serializes the runtime object, so subclass fields are signed too. By Gson's default,
     * null fields are left out, so on a first call the still-null sign is absent, while a second
     * call signs the previous sign as well. On any exception the trace is printed and sign keeps
     * its prior value.
     */
    public void generateSign() {
        try {
            Gson gson = new Gson();
            String requestJson = gson.toJson(this);
           sign = SneakerUtils.signJsonObject(new JSONObject(requestJson));
            SneakerUtils.logMessage("ApiRequest", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAppType() {
        return appType;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLocale() {
        return locale;
    }

    public long getNonce() {
        return nonce;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public long getUid() {
        return uid;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setNonce(long nonce) {
        this.nonce = nonce;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
