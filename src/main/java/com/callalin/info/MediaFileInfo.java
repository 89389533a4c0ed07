package com.callalin.info;

import android.net.Uri;

import java.io.Serializable;

/** A photo or video on the device, by path or by content uri. */
public class MediaFileInfo implements Serializable {
    private String path;
    private transient Uri uri;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
