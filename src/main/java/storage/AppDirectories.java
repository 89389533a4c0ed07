package storage;

import com.callalin.application.SneakerApplication;

import java.io.File;

import app.legacy.LegacyPathProvider;
import app.storage.StorageMode;
import app.storage.StorageModeHolder;

/**
 * The vault's folders. Their root follows the storage mode StorageInitializer chose: the app's
 * private files for new installs, the old shared folder for installs that had one.
 */
public final class AppDirectories {
    private AppDirectories() {
    }

    private static File root() {
        SneakerApplication app = SneakerApplication.getInstance();
        if (StorageModeHolder.INSTANCE.getMode() == StorageMode.LEGACY_EXTERNAL) {
            return new File(LegacyPathProvider.getPath(app));
        }
        return app.getFilesDir();
    }

    private static String dir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Where the hidden copies of the user's files are kept. */
    public static String getHiddenFileDir() {
        return dir(root(), "hidden");
    }

    /**
     * The temporary directory a backup is unpacked into while it is restored; the restore workers
     * delete it afterwards. It lies under the cache, apart from the vault.
     */
    public static String getDataDirectory(String packageName) {
        return dir(SneakerApplication.getInstance().getCacheDir(), packageName + "_restore");
    }

    /** Scratch space for copies in progress. */
    public static String getTempDirectory() {
        return dir(SneakerApplication.getInstance().getCacheDir(), "temp");
    }
}
