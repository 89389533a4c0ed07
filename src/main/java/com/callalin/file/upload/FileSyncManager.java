package com.callalin.file.upload;

import android.text.TextUtils;

import com.callalin.provider.domain.HiddenFileInfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.thumbnail.SyncCallback;

/**
 * Brings the cloud copy of a hidden file to this device: its url is fetched into its local path.
 * Only the call the LAN server makes is here; the rest of cloud sync belongs to the cloud work.
 */
public final class FileSyncManager {
    private static final FileSyncManager INSTANCE = new FileSyncManager();

    private FileSyncManager() {
    }

    public static FileSyncManager getInstance() {
        return INSTANCE;
    }

    /** Downloads on a thread of its own and reports the end to the callback. */
    public void downloadFile(HiddenFileInfo info, SyncCallback callback) {
        new Thread(() -> {
            if (TextUtils.isEmpty(info.getUrl()) || TextUtils.isEmpty(info.getPath())) {
                callback.onError(-1, "no url or path");
                return;
            }
            File target = new File(info.getPath());
            File part = new File(target.getPath() + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
                try {
                    int code = connection.getResponseCode();
                    if (code / 100 != 2) {
                        callback.onError(code, connection.getResponseMessage());
                        return;
                    }
                    File parent = target.getParentFile();
                    if (parent != null) parent.mkdirs();
                    try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(part.toPath())) {
                        byte[] buffer = new byte[64 * 1024];
                        int read;
                        while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                    }
                    Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } finally {
                    connection.disconnect();
                }
                callback.onComplete();
            } catch (Exception e) {
                part.delete();
                callback.onError(-1, e.getMessage());
            }
        }, "file-sync").start();
    }
}
