/*
 * Carries the id of the directory to rename and its new name as plain fields with getters and
 * setters; neither is checked or trimmed here.
 */
package com.callalin.entity.request;

/**
 * 更新文件夹名称. Renames one directory.
 */
public class UpdateDirectoryRequest extends ApiRequest {

    // 文件夹id
    private String dirId;

    // 新名称
    private String newDirectoryName;

    public String getDirId() {
        return dirId;
    }

    public String getNewDirectoryName() {
        return newDirectoryName;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public void setNewDirectoryName(String newDirectoryName) {
        this.newDirectoryName = newDirectoryName;
    }
}
