/*
 * Holds a user's profile and session in a response object: ids, account, password, contact
 * details, avatar, gender, birth and creation dates, user type, confirmation flag and session key.
 * It is Serializable, so it can be passed whole as a byte stream. Apart from the constructor's
 * occupation default, the only logic is in getNickName, which masks phone- or email-like names and
 * falls back to the masked account.
 */
package com.callalin.entity.response;

import android.text.TextUtils;

import java.io.Serializable;

import app.helper.SneakerUtils;

public class UserInfo implements Serializable {
    /**
     * Value the no-argument constructor gives occupation, so a user whose occupation was never set
     * reads -1 instead of Java's default 0.
     */
    static final int OCCUPATION_DEFAULT = -1;

    /**
     * 用户id
     */
    private long uid;

    /**
     * 账号
     */
    private String account;

    /**
     * 密码
     */
    private String password;

    /**
     * 昵称
     */
    private String nickName;

    /**
     * 个性签名
     */
    private String motto;
    /**
     * 邮箱
     */
    private String email;
    /**
     * 电话
     */
    private String mobile;

    /**
     * 头像
     */
    private String profileUrl;

    /**
     * 性别
     */
    private int gender;

    private String birthDate;

    private String createDate;

    /**
     * 用户类型
     */
    private int userType;

    private String sessionKey;

    private int confirmed;

    private int occupation;

    public UserInfo() {
        this.occupation = OCCUPATION_DEFAULT;
    }

    public String getAccount() {
        return account;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public int getConfirmed() {
        return confirmed;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getEmail() {
        return email;
    }

    public int getGender() {
        return gender;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMotto() {
        return motto;
    }

    /**
     * Three cases. A null or empty nickname returns the masked account without storing it. A
     * nickname that looks like a phone number or email is masked and written back to the field.
     * Any other nickname is returned unchanged.
     */
    public String getNickName() {
        if (TextUtils.isEmpty(nickName)) {
            return SneakerUtils.maskPhoneNumber(account);
        }
        if (SneakerUtils.isPhoneNumber(nickName)
                || SneakerUtils.isValidEmail(nickName)) {
            // Writing back means later reads and serialization see the masked form, and the
            // unmasked value is lost from this object unless setNickName sets it again.
            nickName = SneakerUtils.maskPhoneNumber(nickName);
        }
        return nickName;
    }

    public int getOccupation() {
        return occupation;
    }

    public String getPassword() {
        return password;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public long getUid() {
        return uid;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * True only for gender 1; every other value, including the default 0, returns false.
     */
    public boolean isFeMale() {
        return gender == 1;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setConfirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOccupation(int occupation) {
        this.occupation = occupation;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

}
