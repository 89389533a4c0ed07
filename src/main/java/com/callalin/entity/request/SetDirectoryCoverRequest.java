package com.callalin.entity.request;

/**
 * 设置文件夹封面, the body of setDirectoryCover. No caller sets a field of its own yet, so it sends only the
 * common ApiRequest fields.
 */
public class SetDirectoryCoverRequest extends ApiRequest {
}
