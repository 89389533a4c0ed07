package com.callalin.info;

import android.content.Context;

/**
 * The outcome of copying one file into or out of the vault: code 0 is success; msg explains a
 * failure; the paths and whether both sides sit on the same disk (then a move can replace the copy).
 */
public class CopyInfo {
    private int code;
    private String msg;
    private String srcPath;
    private String destPath;
    private boolean inTheSameDisk;

    public int getCode() {
        return code;
    }

    public CopyInfo setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMsg(Context context) {
        return msg;
    }

    public CopyInfo setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getDestPath() {
        return destPath;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public boolean isInTheSameDisk() {
        return inTheSameDisk;
    }

    public void setInTheSameDisk(boolean inTheSameDisk) {
        this.inTheSameDisk = inTheSameDisk;
    }

    public boolean isSuccessful() {
        return code == 0;
    }
}
