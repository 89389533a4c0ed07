package provider;

import android.net.Uri;

/** The content provider's table of hidden files. */
public final class MediaUris {
    private MediaUris() {
    }

    public static final String AUTHORITY = "com.zenvaro.terence.sneaker.vault";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/hidden_file");

    /** The same uri under the name SneakerUtils uses. */
    public static final Uri contentUri = CONTENT_URI;
}
