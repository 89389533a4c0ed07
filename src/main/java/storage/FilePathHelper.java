package storage;

import java.io.File;
import java.util.UUID;

/** Paths of hidden copies and of where a file came from. */
public final class FilePathHelper {
    private FilePathHelper() {
    }

    /** A new, unused name in the hidden directory, with the given extension. */
    public static String newHiddenFilePath(String ext) {
        String name = UUID.randomUUID().toString().replace("-", "");
        if (ext != null && !ext.isEmpty()) name += "." + ext;
        return new File(AppDirectories.getHiddenFileDir(), name).getAbsolutePath();
    }

    /** The source path recorded for a file: its folder and its name, the extension added when missing. */
    public static String buildSourcePath(String dirName, String displayName, String ext) {
        String name = displayName;
        if (ext != null && !ext.isEmpty() && !name.toLowerCase().endsWith("." + ext.toLowerCase())) {
            name += "." + ext;
        }
        return dirName + "/" + name;
    }
}
