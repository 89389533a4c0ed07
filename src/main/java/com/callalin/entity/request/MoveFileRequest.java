package com.callalin.entity.request;

/**
 * 搬移文件, the body of moveFiles. No caller sets a field of its own yet, so it sends only the
 * common ApiRequest fields.
 */
public class MoveFileRequest extends ApiRequest {
}
