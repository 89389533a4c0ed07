package com.callalin.entity.request;

/**
 * 删除文件, the body of deleteFilesFromDirectory. No caller sets a field of its own yet, so it sends only the
 * common ApiRequest fields.
 */
public class DeleteFileRequest extends ApiRequest {
}
