package downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Fetches an encrypted cloud file and writes it decrypted: the body is a 16-byte IV followed by
 * AES-CTR ciphertext under the SHA-256 of the file's key. The file appears at destPath only when
 * complete.
 */
public final class RemoteThumbnailDownloader {
    private RemoteThumbnailDownloader() {
    }

    /** Thrown by a progress callback to stop a download. */
    public static class CancelledException extends RuntimeException {
    }

    public static void download(String url, String destPath, String key) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30_000);
        connection.setReadTimeout(60_000);
        File dest = new File(destPath);
        File part = new File(destPath + ".part");
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream body = connection.getInputStream()) {
                byte[] iv = new byte[16];
                int read = 0;
                while (read < iv.length) {
                    int n = body.read(iv, read, iv.length - read);
                    if (n < 0) throw new IOException("Truncated file " + url);
                    read += n;
                }
                byte[] secret = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret, "AES"), new IvParameterSpec(iv));
                try (InputStream in = new CipherInputStream(body, cipher); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                }
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
            if (!part.renameTo(dest)) throw new IOException("Cannot write " + destPath);
        } finally {
            part.delete();
            connection.disconnect();
        }
    }
}
