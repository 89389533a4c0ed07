package app.helper;

import android.content.Context;

/**
 * preference to agreement
 */
public abstract class AgreementPrefs {

    /**stores whether the agreement was accepted*/
    public static void setAgreed(boolean agreed, Context context) {
        // The context is not read, and the flag is kept in PreferenceStore.
        PreferenceStore.getInstance().putBoolean("has_agree_agreement", agreed);

    }

    /**reads whether the agreement was accepted*/
    public static boolean hasAgreed(Context context) {
        // Returns false until setAgreed has stored a value.
        return PreferenceStore.getInstance().getBoolean("has_agree_agreement", false);
    }

}
