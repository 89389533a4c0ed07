package com.callalin.entity.request;

import java.util.List;

/**
 * 将文件夹移入回收站. Sets the listed directories to the given state.
 */
public class TrashDirectoryRequest extends ApiRequest {

    // 文件夹id列表
    private List<String> dirIdList;

    // 状态
    private int state;

    public List<String> getDirIdList() {
        return dirIdList;
    }

    public int getState() {
        return state;
    }

    public void setDirIdList(List<String> dirIdList) {
        this.dirIdList = dirIdList;
    }

    public void setState(int state) {
        this.state = state;
    }
}
