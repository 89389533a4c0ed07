package com.callalin.entity.request;

/**
 * 移动文件夹. Moves the source directory under the target directory.
 */
public class MoveDirectoryRequest extends ApiRequest {

    // 被移动的文件夹id
    private String sourceDirId;

    // 目标文件夹id
    private String targetDirId;

    public String getSourceDirId() {
        return sourceDirId;
    }

    public String getTargetDirId() {
        return targetDirId;
    }

    public void setSourceDirId(String sourceDirId) {
        this.sourceDirId = sourceDirId;
    }

    public void setTargetDirId(String targetDirId) {
        this.targetDirId = targetDirId;
    }
}
