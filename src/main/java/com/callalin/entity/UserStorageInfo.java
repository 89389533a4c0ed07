package com.callalin.entity;

import java.io.Serializable;

/**
 * 用户存储空间信息, the payload of getCloudSettings. No caller reads any member yet, so it declares none.
 */
public class UserStorageInfo implements Serializable {
}
