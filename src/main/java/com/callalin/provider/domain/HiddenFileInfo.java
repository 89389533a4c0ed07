/*
 * A mutable, serializable record of one hidden file, built empty and filled field by field through
 * setters. Only fileId and path take part in equals and hashCode, so two records with the same id
 * and hidden copy count as one in sets and list lookups even when their name, size or state
 * differ. getSafeThumbUrl picks what to draw from three fields in a fixed order.
 */
package com.callalin.provider.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * A file hidden in the vault: its record in the provider's hidden-file table. path is the hidden
 * copy; src_path and src_dir are where it came from; state 1 is active, -1 in the recycle bin.
 */
public class HiddenFileInfo implements Serializable {
    /**
     * Together with path, this forms the record's identity. It may be null, and Objects.equals
     * treats two nulls as equal.
     */
    private String fileId;
    private String fileName;
    /**
     * The second identity field; it is also the fallback picture in getSafeThumbUrl.
     */
    private String path;
    private String src_path;
    private String src_dir;
    private String directory;
    private String destdir_id;
    private String created_time;
    private String update_time;
    private long fileSize;
    private String format;
    private int type;
    private String md5;
    private String encryptKey;
    private String url;
    private String thumbUrl;
    private String uid;
    /**
     * A record built with the no-argument constructor starts as 1 without any setState call.
     */
    private int state = 1;
    private String mode;
    /**
     * Named isEncrypted, so the getter is isEncrypted() and the setter is setEncrypted.
     */
    private boolean isEncrypted;

    /**
     * Leaves every object field null, so readers must allow for fields that were never set.
     */
    public HiddenFileInfo() {
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSrc_path() {
        return src_path;
    }

    public void setSrc_path(String src_path) {
        this.src_path = src_path;
    }

    public String getSrc_dir() {
        return src_dir;
    }

    public void setSrc_dir(String src_dir) {
        this.src_dir = src_dir;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getDestdir_id() {
        return destdir_id;
    }

    public void setDestdir_id(String destdir_id) {
        this.destdir_id = destdir_id;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(boolean encrypted) {
        isEncrypted = encrypted;
    }

    /** The picture to show for this file: its thumbnail, else the hidden copy, else its url. */
    public String getSafeThumbUrl() {
        // TextUtils.isEmpty treats null and an empty string alike, so an empty thumbUrl falls
        // through to path.
        if (!TextUtils.isEmpty(thumbUrl)) return thumbUrl;
        if (!TextUtils.isEmpty(path)) return path;
        // Returns an empty string rather than null when all three are missing, so callers always
        // get a non-null string.
        return url == null ? "" : url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance can equal a base record with the same two
        // fields.
        if (!(o instanceof HiddenFileInfo)) return false;
        HiddenFileInfo other = (HiddenFileInfo) o;
        // Other fields are ignored: records with the same fileId and path but different fileName
        // or state are equal.
        return Objects.equals(fileId, other.fileId) && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals. Changing fileId or path after a record is put in a
        // HashSet or HashMap moves it to a different bucket, so later lookups miss it.
        return Objects.hash(fileId, path);
    }
}
