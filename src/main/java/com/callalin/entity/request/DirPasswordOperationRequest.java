/*
 * Request body that adds a directory id and a password to the common ApiRequest fields; both stay
 * null until set.
 */
package com.callalin.entity.request;

/**
 * 设置或取消文件夹密码. The same body serves both calls.
 */
public class DirPasswordOperationRequest extends ApiRequest {

    // 文件夹id
    private String dirId;

    // 密码
    private String password;

    public String getDirId() {
        return dirId;
    }

    public String getPassword() {
        return password;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
