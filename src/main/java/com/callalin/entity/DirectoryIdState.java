package com.callalin.entity;

import java.io.Serializable;

/**
 * One item of queryAllDirIds: a directory's id and its state.
 */
public class DirectoryIdState implements Serializable {

    // 文件夹id
    private String dirId;
    // 状态
    private int state;

    public String getDirId() {
        return dirId;
    }

    public int getState() {
        return state;
    }
}
