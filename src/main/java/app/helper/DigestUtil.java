package app.helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The request signature: SHA-512 of the text and a salt, in hex. The salt is the server's; it is a
 * setting (system property "sneaker.api.sign_salt"), empty when unset.
 */
public final class DigestUtil {
    private DigestUtil() {
    }

    public static String saltedSha512(String text) throws NoSuchAlgorithmException {
        String salt = System.getProperty("sneaker.api.sign_salt", "");
        byte[] digest = MessageDigest.getInstance("SHA-512").digest((text + salt).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
