package com.callalin.entity.request;

/**
 * 确认删除账号, the body of checkAccountDeleteCode. No caller sets a field of its own yet, so it sends only the
 * common ApiRequest fields.
 */
public class UserDeleteRequest extends ApiRequest {
}
