package com.callalin.entity;

import java.io.Serializable;

/**
 * 联系配置信息, the payload of queryContactConfig. No caller reads any member yet, so it declares none.
 */
public class ContactConfigInfo implements Serializable {
}
