/*
 * Request body that adds an account, a check code and device information to the shared ApiRequest
 * fields; generateSign covers these fields too, so set them before signing.
 */
package com.callalin.entity.request;

public class UserCheckCodeRequest extends ApiRequest {

    private String account;

    private String checkCode;

    /**
     * 设备信息
     */
    private String deviceInfo;

    public String getAccount() {
        return account;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
