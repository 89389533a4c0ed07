/*
 * Streams a file as an OkHttp request body and reports upload progress in percent to a listener on
 * the main thread. writeTo copies the file to the sink in 2048-byte reads, posting a
 * ProgressUpdate when a second has passed since the previous one and once more after the last
 * read. Each update turns the bytes written, and the file length taken at the start of writeTo,
 * into a percentage.
 */
package app.api;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class FileRequestBody extends RequestBody {

    Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ProgressListener {
        void onProgress(String filePath, int progress);
    }

    private final File file;
    private final ProgressListener listener;
    private final String mediaType;
    private final String filePath;

    public FileRequestBody(File file, String mediaType, ProgressListener listener) {
        this.mediaType = mediaType;
        this.file = file;
        this.listener = listener;
        this.filePath = file.getAbsolutePath();
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(this.mediaType + "/*");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();

        byte[] buffer = new byte[2048];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            long uploaded = 0;
            long lastReport = System.currentTimeMillis();
            try {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    uploaded += read;
                    sink.write(buffer, 0, read);
                    // Only report progress at most once a second.
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 1000) {
                        mainHandler.post(new ProgressUpdate(uploaded, fileLength));
                        lastReport = now;
                    }
                }

                // Final update after the loop, so a file sent in under a second still reports
                // once; a 5000-byte file is read as 2048, 2048 and 904 bytes and ends at 100.
                mainHandler.post(new ProgressUpdate(uploaded, fileLength));
            } finally {
                in.close();
            }
        } catch (Throwable th) {
            throw th;
        }
    }

    private class ProgressUpdate implements Runnable {
        private final long bytesRead;
        private final long totalBytes;

        public ProgressUpdate(long bytesRead, long totalBytes) {
            this.bytesRead = bytesRead;
            this.totalBytes = totalBytes;
        }

        /**
         * The percentage is floored by integer division, so 1000 of 3000 bytes gives 33; doing the
         * multiply in long keeps bytesRead * 100 from overflowing.
         */
        @Override
        public void run() {
            // An empty file counts as fully uploaded.
            int progress = totalBytes == 0 ? 100 : (int) (bytesRead * 100L / totalBytes);
            listener.onProgress(filePath, progress);
        }
    }
}
