package app.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import media.FileTypes;

/** Reads a video file's container format from its first bytes. */
public final class MediaTypeUtil {
    private MediaTypeUtil() {
    }

    /** "mp4" (ISO base media: "ftyp" at offset 4), "mkv"/"webm" (EBML), "avi" (RIFF AVI), "3gp", or "" when unknown. */
    public static String detectVideoFormat(String path) {
        byte[] head = new byte[12];
        try (FileInputStream in = new FileInputStream(path)) {
            if (in.read(head) < head.length) return "";
        } catch (IOException e) {
            return "";
        }
        String brandBox = new String(head, 4, 4);
        if ("ftyp".equals(brandBox)) {
            return new String(head, 8, 3).equals("3gp") ? "3gp" : "mp4";
        }
        if ((head[0] & 0xff) == 0x1a && (head[1] & 0xff) == 0x45 && (head[2] & 0xff) == 0xdf && (head[3] & 0xff) == 0xa3) {
            return "mkv";
        }
        if ("RIFF".equals(new String(head, 0, 4)) && "AVI ".equals(new String(head, 8, 4))) {
            return "avi";
        }
        return "";
    }

    /** The extension of a path's file name, without the dot, or null when it has none. */
    public static String getExtension(String path) {
        if (path == null) return null;
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1);
    }

    /** Whether the vault keeps files of this extension (as written, lowercase): photos, GIFs, videos. */
    public static Boolean isSupportedExtension(String ext) {
        return FileTypes.photoExtensions.contains(ext) || FileTypes.gifExtensions.contains(ext)
                || FileTypes.videoExtensions.contains(ext);
    }
}
