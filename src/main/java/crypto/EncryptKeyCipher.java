package crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.helper.ExceptionReporter;

/**
 * Opens the per-file key kept with a cloud file (HiddenFileInfo.encryptKey): Base64 of a 12-byte IV
 * followed by AES-GCM ciphertext under the vault key. The vault key is a setting (system property
 * "sneaker.crypto.vault_key"); without it no key can be opened.
 */
public final class EncryptKeyCipher {
    private static final EncryptKeyCipher INSTANCE = new EncryptKeyCipher();

    private EncryptKeyCipher() {
    }

    public static EncryptKeyCipher getInstance() {
        return INSTANCE;
    }

    /** The plain per-file key, or null when it cannot be opened. */
    public String decrypt(String encryptKey) {
        String vaultKey = System.getProperty("sneaker.crypto.vault_key", "");
        if (TextUtils.isEmpty(encryptKey) || TextUtils.isEmpty(vaultKey)) return null;
        try {
            byte[] all = Base64.decode(encryptKey, Base64.NO_WRAP);
            byte[] key = MessageDigest.getInstance("SHA-256").digest(vaultKey.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, all, 0, 12));
            return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            ExceptionReporter.reportException(e);
            return null;
        }
    }
}
