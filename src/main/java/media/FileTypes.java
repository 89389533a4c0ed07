package media;

import java.util.Set;

/** File extensions (lowercase, without the dot) by kind of media. */
public final class FileTypes {
    private FileTypes() {
    }

    public static final Set<String> gifExtensions = Set.of("gif");

    public static final Set<String> photoExtensions = Set.of("jpg", "jpeg", "png", "webp", "bmp", "heic", "heif");

    public static final Set<String> videoExtensions = Set.of("mp4", "3gp", "mkv", "webm", "avi", "mov", "m4v", "ts");
}
