package fileops;

import android.text.TextUtils;

import com.callalin.info.CopyInfo;
import com.callalin.provider.domain.HiddenFileInfo;

import java.io.File;

/** Small pieces for file tasks: a file's shown name and CopyInfo results. */
public final class FileTaskUtils {
    private FileTaskUtils() {
    }

    /** The name the file had before it was hidden, else its hidden copy's name. */
    public static String getDisplayName(HiddenFileInfo info) {
        if (!TextUtils.isEmpty(info.getFileName())) return info.getFileName();
        if (!TextUtils.isEmpty(info.getSrc_path())) return new File(info.getSrc_path()).getName();
        return new File(info.getPath()).getName();
    }

    public static CopyInfo ofCode(int code) {
        return new CopyInfo().setCode(code);
    }

    public static CopyInfo ofPaths(String srcPath, String destPath) {
        CopyInfo info = new CopyInfo();
        info.setSrcPath(srcPath);
        info.setDestPath(destPath);
        return info;
    }
}
