package com.callalin.entity.request;

/**
 * 确认删除账号, the body of checkAccountDeleteCode: the code the server sent, with the common
 * ApiRequest fields.
 */
public class UserDeleteRequest extends ApiRequest {

    private String checkCode;

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }
}
