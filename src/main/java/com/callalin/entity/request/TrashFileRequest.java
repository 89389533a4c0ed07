package com.callalin.entity.request;

/**
 * 将文件移入回收站, the body of trashFiles. No caller sets a field of its own yet, so it sends only the
 * common ApiRequest fields.
 */
public class TrashFileRequest extends ApiRequest {
}
