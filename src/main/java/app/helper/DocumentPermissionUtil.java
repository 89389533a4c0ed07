package app.helper;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;

import com.callalin.application.SneakerApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The document-tree permissions (SD card, external folders) the user granted and the app persisted,
 * read back from the ContentResolver and kept until refreshPermissions reads them again.
 */
public final class DocumentPermissionUtil {
    private static List<UriPermission> permissions;

    private DocumentPermissionUtil() {
    }

    public static synchronized void refreshPermissions() {
        permissions = new ArrayList<>(SneakerApplication.getInstance().getContentResolver().getPersistedUriPermissions());
    }

    private static synchronized List<UriPermission> permissions() {
        if (permissions == null) refreshPermissions();
        return permissions;
    }

    /** A granted tree may be read and written. */
    public static boolean isPermissionAllowed(UriPermission permission) {
        return permission.isReadPermission() && permission.isWritePermission();
    }

    public static boolean isPermissionGranted() {
        for (UriPermission permission : permissions()) {
            if (isPermissionAllowed(permission)) return true;
        }
        return false;
    }

    /** True when a granted tree covers the given document uri string. */
    public static boolean isPathAllowed(String externalUri) {
        for (UriPermission permission : permissions()) {
            if (isPermissionAllowed(permission) && externalUri.startsWith(permission.getUri().toString())) return true;
        }
        return false;
    }

    public static boolean isUriAllowed(Context context, Uri uri) {
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (isPermissionAllowed(permission) && permission.getUri().equals(uri)) return true;
        }
        return false;
    }
}
