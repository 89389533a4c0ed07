package com.callalin.entity.request;

/**
 * 删除指定文件夹, the body of deleteDirectory. No caller sets a field of its own yet, so it sends only the
 * common ApiRequest fields.
 */
public class DeleteDirectoryRequest extends ApiRequest {
}
