package com.callalin.entity;

import java.io.Serializable;

/**
 * 云端文件夹信息, one item of getDirectoryList. DirectoryRepository copies it into a local
 * DirectoryInfo; the two times are date text in SneakerUtils.dateFormatLong.
 */
public class CloudDirectoryInfo implements Serializable {

    // 文件夹id
    private String dirId;
    // 父文件夹id
    private String parentDirId;
    // 用户id
    private String uid;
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
    // 封面文件id
    private String coverFileId;
    // 云端文件数
    private int fileCount;
    // 状态
    private int state;
    // 模式
    private String mode;
    // 创建时间
    private String createdTime;
    // 更新时间
    private String updatedTime;

    public String getCoverFileId() {
        return coverFileId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCreatedTime() {
        return createdTime;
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

    public String getUid() {
        return uid;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public boolean isLocked() {
        return isLocked;
    }
}
