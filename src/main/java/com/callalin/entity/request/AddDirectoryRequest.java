/*
 * Request body that adds a directory's fields to the common ApiRequest fields. The getters and
 * setters read and write each field as given, with no checks. Fields never set keep their Java
 * defaults: null strings, false for the lock flag and 0 for the count and state. The lock flag's
 * accessors are isLocked and setLocked, while the field itself is named isLocked.
 */
package com.callalin.entity.request;

/**
 * 添加文件夹. Carries a local directory's fields to the cloud.
 */
public class AddDirectoryRequest extends ApiRequest {

    // 文件夹id
    private String dirId;

    // 父文件夹id
    private String parentDirId;

    // 文件夹名称
    private String directoryName;

    // 文件夹类型
    private String directoryType;

    // 文件夹密码
    private String dirPassword;

    // 是否加锁
    private boolean isLocked;

    // 封面地址
    private String coverUrl;

    // 文件数
    private int fileCount;

    // 状态
    private int state;

    // 模式
    private String mode;

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDirId() {
        return dirId;
    }

    public String getDirPassword() {
        return dirPassword;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public String getDirectoryType() {
        return directoryType;
    }

    public int getFileCount() {
        return fileCount;
    }

    public String getMode() {
        return mode;
    }

    public String getParentDirId() {
        return parentDirId;
    }

    public int getState() {
        return state;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public void setDirPassword(String dirPassword) {
        this.dirPassword = dirPassword;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }

    public void setDirectoryType(String directoryType) {
        this.directoryType = directoryType;
    }

    /**
     * Set as given; a negative or stale count is not caught here.
     */
    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setParentDirId(String parentDirId) {
        this.parentDirId = parentDirId;
    }

    public void setState(int state) {
        this.state = state;
    }
}
