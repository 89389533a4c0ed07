package files;

import com.callalin.application.SneakerApplication;
import com.callalin.provider.domain.HiddenFileInfo;

import java.util.List;

import provider.MediaUris;

/**
 * Tells the screens that files came into an album from outside the app's own screens (the LAN
 * upload): the hidden-file table's observers are notified, so open lists reload.
 */
public final class HiddenFileEvents {
    private static final HiddenFileEvents INSTANCE = new HiddenFileEvents();

    private HiddenFileEvents() {
    }

    public static HiddenFileEvents getInstance() {
        return INSTANCE;
    }

    public void notifyFilesAdded(String dirId, List<HiddenFileInfo> files) {
        if (files == null || files.isEmpty()) return;
        SneakerApplication.getInstance().getContentResolver().notifyChange(MediaUris.CONTENT_URI, null);
    }
}
