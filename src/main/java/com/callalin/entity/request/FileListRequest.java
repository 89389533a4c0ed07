package com.callalin.entity.request;

/**
 * 获取文件列表. Lists one page of a directory's files in a state and mode, in a sort order.
 */
public class FileListRequest extends PagingApiRequest {

    // 文件夹id
    private String dirId;

    // 状态
    private int state;

    // 排序方式
    private int sortMode;

    // 模式
    private String mode;

    public String getDirId() {
        return dirId;
    }

    public String getMode() {
        return mode;
    }

    public int getSortMode() {
        return sortMode;
    }

    public int getState() {
        return state;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    public void setState(int state) {
        this.state = state;
    }
}
