/*
 * Stores the app's night-mode choice in the preference store and applies it through
 * AppCompatDelegate. getThemeMode is the read path: it normalizes the stored value to
 * follow-system, light or dark, and rewrites the stored value when it had to change it.
 * initThemeAsync reads the mode on a worker thread and posts the apply back to the main looper.
 * isDarkTheme and applyActivityTheme turn the mode into a dark or light decision, checking the
 * system configuration when the mode follows the system.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import com.zenvaro.terence.sneaker.R;
import com.callalin.application.SneakerApplication;

/**
 * 主题辅助类，负责管理应用主题
 */
public abstract class ThemeHelper {

    /**
     * 在后台线程初始化主题设置
     */
    public static void initThemeAsync() {
        new Thread(ThemeHelper::applyThemeAsync).start();
    }

    /**
     * 获取当前主题模式
     */
    public static int getThemeMode() {
        int storedTheme = PreferenceStore.getInstance().getInt("current_theme", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        boolean needsMigration = false;
        int newValue = storedTheme;

        // 将旧值映射到正确的值
        if (storedTheme == 4) {
            newValue = AppCompatDelegate.MODE_NIGHT_YES;
            needsMigration = true;
        } else if (storedTheme == AppCompatDelegate.MODE_NIGHT_NO ||
                storedTheme == AppCompatDelegate.MODE_NIGHT_YES ||
                storedTheme == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            newValue = storedTheme;
        } else {
            newValue = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            needsMigration = true;
        }

        // 如果需要，持久化迁移后的值
        if (needsMigration) {
            // Writing the value back means the mapping and its log line happen only once per stale
            // value.
            PreferenceStore.getInstance().putInt("current_theme", newValue);
            SneakerUtils.logMessage("ThemeHelper", "Migrated theme value from " + storedTheme + " to " + newValue);
        }

        return newValue;
    }

    /**
     * 检查当前主题是否为深色模式
     */
    public static boolean isDarkTheme() {
        int theme = getThemeMode();
        Context appContext = SneakerApplication.getInstance();

        if (theme == AppCompatDelegate.MODE_NIGHT_YES) {
            return true;
        } else if (theme == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            // 跟随系统：检查当前系统主题
            return isSystemDark(appContext);
        } else {
            return false;
        }
    }

    /**
     * 设置主题模式
     */
    public static boolean setThemeMode(int mode) {
        // 保存设置，然后应用主题
        PreferenceStore.getInstance().putInt("current_theme", mode);
        // The mode is saved and applied without checks; on the next getThemeMode call an
        // unsupported value is normalized to follow-system, and this method always returns true.
        AppCompatDelegate.setDefaultNightMode(mode);
        return true;
    }

    /**
     * 检查系统是否处于深色模式
     */
    public static boolean isSystemDark(Context c) {
        if (c == null) {
            return false;
        }
        // Masks uiMode down to its night bits, so only an explicit night configuration counts as
        // dark.
        int nightModeFlags = c.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * 应用夜间模式
     */
    private static void applyNightMode(int nightMode) {
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }

    private static void applyThemeAsync() {
        try {
            int themeMode = getThemeMode();
            // The mode is read on the worker thread and applied on the main thread through a
            // handler on the main looper; any error is only logged.
            new Handler(Looper.getMainLooper()).post(() -> applyNightMode(themeMode));
        } catch (Exception e) {
            SneakerUtils.logMessage("ThemeHelper", "Theme setting error: " + e.getMessage());
        }
    }

    /**
     * 为 Activity 应用适当的主题
     */
    public static void applyActivityTheme(Activity activity) {
        // Picks one of two splash themes; setTheme affects only views inflated after it is called.
        if (isDarkTheme()) {
            activity.setTheme(R.style.Theme_App_MinimalSplash_Dark);
        } else {
            activity.setTheme(R.style.Theme_App_MinimalSplash_Light);
        }
    }
}
