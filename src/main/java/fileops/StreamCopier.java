/*
 * Copies an input stream into an output stream in 64 KB chunks, reporting progress to an optional
 * listener. Both streams are closed when it returns or throws.
 */
package fileops;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import copier.CopyProgressListener;

/** Copies a stream to another, reporting the share copied, and closes both. */
public final class StreamCopier {
    private StreamCopier() {
    }

    public static void copy(InputStream in, OutputStream out, long length, CopyProgressListener listener) throws IOException {
        // try-with-resources closes both streams even when the copy throws, including the "No
        // output stream" case.
        try (InputStream input = in; OutputStream output = out) {
            if (output == null) throw new IOException("No output stream");
            byte[] buffer = new byte[64 * 1024];
            long copied = 0;
            int n;
            while ((n = input.read(buffer)) > 0) {
                output.write(buffer, 0, n);
                copied += n;
                // Progress is reported only when a listener and a positive length are given, and
                // it is capped at 1; 1200 bytes copied against a length of 1000 reports 1.0.
                if (listener != null && length > 0) listener.onProgress(Math.min(1.0, copied / (double) length));
            }
        }
    }
}
