package com.callalin.entity.response;

import java.io.Serializable;

/**
 * The envelope every API call returns: a result code, a message and the payload. Code 0 means
 * success, the same convention as CopyInfo; any other code is a failure described by msg.
 * Also used raw, where data is read as Object.
 */
public class ApiResponse<T> implements Serializable {

    /**
     * The code that isSuccess treats as success.
     */
    public static final int CODE_SUCCESS = 0;

    /**
     * 结果码
     */
    private int code;

    /**
     * 结果描述
     */
    private String msg;

    /**
     * 业务数据
     */
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Decided by the code alone; a success may still carry null data.
     */
    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
