package util;

import android.text.TextUtils;

import java.io.File;

import app.helper.MediaTypeUtil;

/** A path's file name and the kind of file a name stands for. */
public final class FileUtils {
    private FileUtils() {
    }

    public static String getFileName(String path) {
        return TextUtils.isEmpty(path) ? "" : new File(path).getName();
    }

    /** "image", "video" or another MIME type's first part for the name's extension; null when unknown. */
    public static String getFileType(String name) {
        if (TextUtils.isEmpty(name) || name.lastIndexOf('.') < 0) return null;
        String mime = MediaTypeUtil.getMimeType(name.substring(name.lastIndexOf('.') + 1));
        return mime == null ? null : mime.substring(0, mime.indexOf('/'));
    }
}
