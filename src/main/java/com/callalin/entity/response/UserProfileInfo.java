/*
 * A read-only profile: every field has a getter and none has a setter, so nothing in the class
 * fills them, and age is kept as text.
 */
package com.callalin.entity.response;

import java.io.Serializable;

/**
 * Another user's public profile. gender: 1 female, 2 male.
 */
public class UserProfileInfo implements Serializable {
    private String uid;
    private String nickName;
    private String age;
    private String motto;
    /**
     * Any value besides 1 or 2, including the default 0, matches neither gender.
     */
    private int gender;
    private String avatarUrl;

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAge() {
        return age;
    }

    public String getMotto() {
        return motto;
    }

    public int getGender() {
        return gender;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
