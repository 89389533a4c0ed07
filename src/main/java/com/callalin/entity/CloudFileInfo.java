package com.callalin.entity;

import java.io.Serializable;

/**
 * 云端文件信息, one item of getFileList and getTrashFileList. DirectoryRepository copies it into a
 * local HiddenFileInfo; the two times are date text in SneakerUtils.dateFormatLong.
 */
public class CloudFileInfo implements Serializable {

    // 文件id
    private String fileId;
    // 所在文件夹id
    private String dirId;
    // 用户id
    private String uid;
    // 文件名
    private String fileName;
    // 文件大小
    private long fileSize;
    // 文件格式
    private String format;
    // 文件类型
    private String type;
    // md5
    private String md5;
    // 是否加密
    private boolean isEncrypted;
    // 加密密钥
    private String encryptedKey;
    // 文件地址
    private String url;
    // 缩略图地址
    private String thumbnailUrl;
    // 源文件夹
    private String srcDir;
    // 源路径
    private String srcPath;
    // 状态
    private int state;
    // 创建时间
    private String createdTime;
    // 更新时间
    private String updateTime;

    public String getCreatedTime() {
        return createdTime;
    }

    public String getDirId() {
        return dirId;
    }

    public String getEncryptedKey() {
        return encryptedKey;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFormat() {
        return format;
    }

    public String getMd5() {
        return md5;
    }

    public String getSrcDir() {
        return srcDir;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public int getState() {
        return state;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }
}
