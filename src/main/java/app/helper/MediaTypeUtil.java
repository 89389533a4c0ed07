package app.helper;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import media.FileTypes;

/** A file's format (extension) and MIME type; a video's container format from its first bytes. */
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

    /** Whether a format (an extension such as "jpg") has a known MIME type. */
    public static boolean isKnownFormat(String format) {
        return !TextUtils.isEmpty(getMimeType(format));
    }

    /** The MIME type of a format, or null. */
    public static String getMimeType(String format) {
        if (TextUtils.isEmpty(format)) return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(format.toLowerCase(Locale.ROOT));
    }

    /** The format read from a file's first bytes: jpg, png, gif, webp, heic, or a video format; "" when unknown. */
    public static String detectFormat(String path) {
        byte[] head = new byte[12];
        try (FileInputStream in = new FileInputStream(path)) {
            if (in.read(head) < head.length) return "";
        } catch (IOException e) {
            return "";
        }
        if ((head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8) return "jpg";
        if ((head[0] & 0xff) == 0x89 && "PNG".equals(new String(head, 1, 3))) return "png";
        if ("GIF8".equals(new String(head, 0, 4))) return "gif";
        if ("RIFF".equals(new String(head, 0, 4)) && "WEBP".equals(new String(head, 8, 4))) return "webp";
        if ("ftyp".equals(new String(head, 4, 4)) && new String(head, 8, 4).startsWith("hei")) return "heic";
        return detectVideoFormat(path);
    }
}
