package crypto;

import android.content.Context;

/**
 * The per-file key of a cloud file. The app's server stand-in hands keys out as they are, so the
 * stored key is the key; only the call the LAN server makes is here.
 */
public final class EncryptKeyCipher {
    private static final EncryptKeyCipher INSTANCE = new EncryptKeyCipher();

    private EncryptKeyCipher() {
    }

    public static EncryptKeyCipher getInstance() {
        return INSTANCE;
    }

    /** The plain key of a stored one, or null when there is none. */
    public String decryptKey(Context context, String encryptKey) {
        if (encryptKey == null || encryptKey.trim().isEmpty()) return null;
        return encryptKey.trim();
    }
}
