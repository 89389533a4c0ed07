package com.callalin.entity.request;

/**
 * 上传错误日志, the body of uploadErrorLog: the report text, besides the common ApiRequest fields.
 */
public class UploadErrorLogRequest extends ApiRequest {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
