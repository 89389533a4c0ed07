/*
 * Lists the two authentication methods, biometric and account verification, and keeps their
 * entries in a static list.
 */
package app.auth;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Authentication methods
 */
public enum AuthMethod {
    /**
     * Verification via biometric authentication
     */
    BIOMETRIC,

    VERIFY_ACCOUNT;

    private static final EnumEntries<AuthMethod> lookup =
            EnumEntriesKt.enumEntries(values());

}
