package com.callalin.entity.request;

/**
 * 更新用户信息, the body of updateAccount. No caller sets a field of its own yet, so it sends only the
 * common ApiRequest fields.
 */
public class UpdateAccountRequest extends ApiRequest {
}
