/*
 * Holds one comment as a plain bean: the author's id, avatar and nickname, the target user id, the
 * resource id, the text, its creation date and its like count. Each field has a getter and a
 * setter. Only the nickname getter transforms the stored value, passing it through
 * SneakerUtils.maskPhoneNumber on every read while the field itself stays as set.
 */
package com.callalin.entity;

import app.helper.SneakerUtils;

public class Comment {

    private int commentId;

    String content;

    String createdDate;

    int fromUid;

    String fromUidAvatar;

    /**
     * Package-private like most fields here, so code in the same package that reads it directly
     * gets the unmasked value that getFromUidNickName would mask.
     */
    String fromUidNickName;

    int likeCount;

    String resId;

    int toUid;

    public int getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public int getFromUid() {
        return fromUid;
    }

    public String getFromUidAvatar() {
        return fromUidAvatar;
    }

    public String getFromUidNickName() {
        return SneakerUtils.maskPhoneNumber(fromUidNickName);
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getResId() {
        return resId;
    }

    public int getToUid() {
        return toUid;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setFromUid(int fromUid) {
        this.fromUid = fromUid;
    }

    public void setFromUidAvatar(String fromUidAvatar) {
        this.fromUidAvatar = fromUidAvatar;
    }

    public void setFromUidNickName(String fromUidNickName) {
        this.fromUidNickName = fromUidNickName;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setToUid(int toUid) {
        this.toUid = toUid;
    }
}
