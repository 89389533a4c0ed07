package com.callalin.entity.request;

/**
 * 发送验证码. The account, a phone number or email, that the code is sent to.
 */
public class SendCodeRequest extends ApiRequest {

    // 账号
    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
