/*
 * Wraps a key-value store: an encrypted MMKV instance opened under a fixed name, or the platform's
 * default SharedPreferences when opening MMKV throws IllegalStateException. The nested holder
 * opens the store lazily when its class is first used and then migrates legacy preferences into
 * it. migrateToMmkv reinitializes MMKV and reruns that migration once write permission is granted.
 * The read and write methods other than edit first trigger initMmkv through isValidKey and reject
 * empty keys. They also turn storage errors into logged or reported failures with a fallback
 * result.
 */
package app.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.callalin.application.SneakerApplication;

import app.mmkv.MmkvStore;

/**
 * 偏好设置存储工具类，已迁移到MMKV
 */
public abstract class PreferUtil {
    /**
     * MMKV 存储类
     */
    private static abstract class MmkvHolder {
        public static SharedPreferences prefs;
        private static boolean initialized = false;

        static {
            // The static initializer opens the store when the holder class is first touched, so
            // getPrefs normally finds it ready.
            initPrefs();
        }

        /**
         * 触发一次 MMKV 的旧偏好迁移。
         */
        static void ensureMigrated() {
            migrateLegacy();
        }

        public static SharedPreferences getPrefs() {
            if (!initialized) {
                initPrefs();
            }
            return prefs;
        }

        private static synchronized void initPrefs() {
            if (!initialized) {
                try {
                    // Ensure MMKV is initialized before using it
                    PreferUtil.initMmkv();
                    // Use MMKV instead of SharedPreferences
                    prefs = MmkvStore.INSTANCE.open("secretgallery", "YOUR_MMKV_CRYPT_KEY");
                    // The flag must be set before migrateLegacy, because migrateLegacy returns
                    // early while it is false.
                    initialized = true;
                    // Migrate old preferences if needed
                    migrateLegacy();
                } catch (IllegalStateException e) {
                    // MMKV not initialized yet, use regular SharedPreferences temporarily
                    SneakerUtils.logMessage("PreferUtil", "MMKV not initialized, falling back to SharedPreferences: " + e.getMessage());
                    // After this fallback, initialized stays true, so later calls keep the default
                    // SharedPreferences until migrateLegacy replaces prefs with a migration
                    // result.
                    prefs = PreferenceManager.getDefaultSharedPreferences(SneakerApplication.getInstance());
                    initialized = true;
                }
            }
        }

        /**
         * 打开 MMKV 后迁移旧偏好数据
         */
        private static synchronized void migrateLegacy() {
            try {
                if (!initialized) return;

                final Application app = SneakerApplication.getInstance();
                // The migration receives the current store, and its result becomes the store for
                // all later calls; if it throws, prefs is left unchanged and the error is logged
                // and reported.
                prefs = MmkvStore.INSTANCE.migrate(app, prefs, "secretgallery", "YOUR_MMKV_CRYPT_KEY");
            } catch (Throwable e) {
                SneakerUtils.logMessage("PreferUtil", "migrateLegacyPreferencesIfNeeded error: " + e.getMessage());
                ExceptionReporter.reportException(e);
            }
        }
    }

    /**
     * Default for both getString methods. It is public and non-final, so a change affects every
     * later call.
     */
    public static String defaultValue = "";

    /**
     * 初始化MMKV（仅执行一次）
     */
    public static synchronized void initMmkv() {
        // Guarded by the class lock, so MmkvStore.init runs once, unless migrateToMmkv clears the
        // flag and reinitializes.
        if (!mmkvReady) {
            Application app = SneakerApplication.getInstance();

            MmkvStore.INSTANCE.init(app);
            mmkvReady = true;
        }
    }
    
    // 跟踪MMKV是否已初始化
    private static Boolean mmkvReady = false;

    /**
     * 检查是否存在指定键
     */
    public static boolean containsKey(String key, Context context) {
        // An empty key reads as absent, and so does a storage error after it is reported.
        if (!isValidKey(key)) {
            return false;
        }
        try {
            return MmkvHolder.getPrefs().contains(key);
        } catch (Throwable e) {
            ExceptionReporter.reportException(e);
        }
        return false;
    }

    /**
     * 获取MMKV的编辑器用于SharedPreferences兼容层
     */
    public static SharedPreferences.Editor edit() {
        // Unlike the other accessors, this skips the key check and initMmkv and does not catch
        // errors.
        return MmkvHolder.getPrefs().edit();
    }

    /**
     * 检查键是否有效
     */
    private static boolean isValidKey(String key) {
        // Each validated accessor triggers initMmkv here, which does nothing after the first
        // success.
        initMmkv();
        return !TextUtils.isEmpty(key);
    }

    /**
     * 获取布尔值
     */
    public static boolean getBoolean2(String key, boolean v, Context context) {
        // A null context or an empty key returns false, whatever default v is passed.
        if (context == null || !isValidKey(key)) {
            SneakerUtils.logMessage("PreferUtil", "context is null");
            return false;
        }
        boolean value = v;
        try {
            value = MmkvHolder.getPrefs().getBoolean(key, v);
            SneakerUtils.logMessage("PreferUtil", "boolean value =" + value);
        } catch (Throwable e) {
            // Any read error falls back to the caller's default.
            value = v;
        }
        return value;
    }

    /**
     * 获取字符串值
     */
    public static String getString(String key) {
        // Uses the shared defaultValue field as the fallback.
        return getStringOrDefault(key, SneakerApplication.getInstance(), defaultValue);
    }

    /**
     * 获取字符串值
     */
    public static String getString(String key, Context context) {
        return getStringOrDefault(key, context, defaultValue);
    }

    /**
     * 获取字符串值
     */
    public static String getStringOrDefault(String key, Context context, String defaultVal) {
        // An empty key returns the empty string, not defaultVal, and so does a read error after it
        // is reported; for example, getStringOrDefault("", ctx, "x") returns "".
        if (!isValidKey(key)) {
            return "";
        }
        try {
            return MmkvHolder.getPrefs().getString(key, defaultVal);
        } catch (Throwable e) {
            ExceptionReporter.reportException(e);
        }
        return "";
    }

    /**
     * 移除指定键的值
     */
    public static void remove(String key) {
        if (!isValidKey(key)) {
            return;
        }
        try {
            // Failures are only logged, not reported.
            MmkvHolder.getPrefs().edit().remove(key).apply();
        } catch (Throwable e) {
            SneakerUtils.logMessage("PreferUtil", "remove key fail =" + e.getMessage());
        }
    }


    /**
     * 权限赋予后迁移到MMKV存储
    */
    public static synchronized void migrateToMmkv() {
        // Without write permission this method does nothing.
        Application app = SneakerApplication.getInstance();

        // 仅在有权限时尝试切换到 MMKV
        if (FeatureFlagHelper.INSTANCE.isWritePermissionGranted(app)) {
            try {
                // 初始化MMKV
                mmkvReady = false;

                // mmkvReady is cleared first, so it stays false if init throws, and a later
                // initMmkv call will retry.
                MmkvStore.INSTANCE.init(app);
                mmkvReady = true;
                // 执行旧偏好迁移
                MmkvHolder.ensureMigrated();

                SneakerUtils.logMessage("PreferUtil", "Successfully migrated to MMKV after permission grant");
            } catch (Exception e) {
                SneakerUtils.logMessage("PreferUtil", "Failed to migrate to MMKV: " + e.getMessage());
                ExceptionReporter.reportException(e);
            }
        }
    }


    /**
     * 写入布尔值
     */
    public static void putBoolean2(String key, boolean value, Context context) {
        if (!isValidKey(key)) {
            return;
        }
        try {
            // Write errors are reported, and the caller gets no result either way.
            MmkvHolder.getPrefs().edit().putBoolean(key, value).apply();
        } catch (Throwable e) {
            ExceptionReporter.reportException(e);
        }
    }


    /**
     * 写入字符串
     */
    public static void putString(String key, String value) {
        // Uses the application instance as the context.
        putStringWithContext(key, value, SneakerApplication.getInstance());
    }

    /**
     * 写入字符串（保持context参数以兼容旧调用）
     */
    public static void putStringWithContext(String key, String value, Context context) {
        if (!isValidKey(key)) {
            return;
        }
        try {
            // Write failures are only logged, unlike putBoolean2, which reports them.
            MmkvHolder.getPrefs().edit().putString(key, value).apply();
        } catch (Throwable e) {
            SneakerUtils.logMessage("PreferUtil", "write string fail =" + e.getMessage());
        }
    }

}
