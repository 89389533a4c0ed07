package com.callalin.entity.request;

/**
 * 从回收站永久删除文件, the body of deleteFilesFromBin. No caller sets a field of its own yet, so it sends only the
 * common ApiRequest fields.
 */
public class DeleteTrashFileRequest extends ApiRequest {
}
