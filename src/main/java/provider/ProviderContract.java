package provider;

import android.net.Uri;

/** The content provider's table of albums (directories). */
public final class ProviderContract {
    private ProviderContract() {
    }

    public static final String AUTHORITY = MediaUris.AUTHORITY;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/directory");
}
