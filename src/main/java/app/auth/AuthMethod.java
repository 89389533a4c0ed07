package app.auth;

import db.EnumHelper;
import db.EnumRegistry;

/**
 * Authentication methods
 */
public enum AuthMethod {
    /**
     * Verification via biometric authentication
     */
    BIOMETRIC,

    VERIFY_ACCOUNT;

    /**
     * Built once from values(), so every constant declared above is registered.
     */
    private static final EnumRegistry lookup =
            EnumHelper.buildRegistry(values());

}
