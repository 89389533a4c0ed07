package com.callalin.entity.request;

/**
 * 获取文件夹列表. Lists one page of directories in a state and mode, under a parent directory
 * (null for the top level).
 */
public class DirectoryListRequest extends PagingApiRequest {

    // 状态
    private int state;

    // 模式
    private String mode;

    // 父文件夹id
    private String parentDirId;

    public String getMode() {
        return mode;
    }

    public String getParentDirId() {
        return parentDirId;
    }

    public int getState() {
        return state;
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
