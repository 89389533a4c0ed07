/*
 * Single shared instance that reads and writes the app's settings in the private SharedPreferences
 * file "preference_store", fetched from the application on each call. Writes use apply: the value
 * is visible to readers at once and goes to disk in the background, with no error reported. The
 * set methods are other names for the put methods.
 */
package app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.application.SneakerApplication;

/**
 * The app's key-value settings, kept in one SharedPreferences file on the device.
 */
public final class PreferenceStore {
    private static final PreferenceStore instance = new PreferenceStore();

    private PreferenceStore() {
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    public SharedPreferences getPrefs() {
        return SneakerApplication.getInstance().getSharedPreferences("preference_store", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    /** Reads an int kept under the text of a string resource. */
    public int getInt(int keyRes, int def) {
        // The key is the resource's text, so the stored entry is whatever that string resolves to.
        return getInt(SneakerApplication.getInstance().getString(keyRes), def);
    }

    public long getLong(String key, long def) {
        return getPrefs().getLong(key, def);
    }

    public String getString(String key) {
        // A key with no stored value reads as the empty string instead of null.
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return getPrefs().getString(key, def);
    }

    public void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public void setInt(String key, int value) {
        putInt(key, value);
    }
}
