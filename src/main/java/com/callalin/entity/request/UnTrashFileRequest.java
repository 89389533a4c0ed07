package com.callalin.entity.request;

/**
 * 从回收站恢复文件, the body of untrashFiles. No caller sets a field of its own yet, so it sends only the
 * common ApiRequest fields.
 */
public class UnTrashFileRequest extends ApiRequest {
}
