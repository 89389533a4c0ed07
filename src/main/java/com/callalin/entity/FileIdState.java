package com.callalin.entity;

import java.io.Serializable;

/**
 * One item of queryAllFileIds: a file's id and its state.
 */
public class FileIdState implements Serializable {

    // 文件id
    private String fileId;
    // 状态
    private int state;

    public String getFileId() {
        return fileId;
    }

    public int getState() {
        return state;
    }
}
