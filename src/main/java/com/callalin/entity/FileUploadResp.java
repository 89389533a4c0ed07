package com.callalin.entity;

import java.io.Serializable;

/**
 * 文件上传结果, the payload of uploadFile. No caller reads any member yet, so it declares none.
 */
public class FileUploadResp implements Serializable {
}
