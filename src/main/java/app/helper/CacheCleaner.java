/*
 * Deletes the WebView GPU cache folder under the app's data directory, and sends any failure to
 * the crash reporter instead of throwing it.
 */
package app.helper;

import com.callalin.application.SneakerApplication;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

/**
 * @description 缓存清理器
 */
public abstract class CacheCleaner {

    /**
     * 清理 WebView GPUCache
     */
    public static void clearGpuCache() {
        // Catches Throwable so an error from building the path or from deleting stays inside this
        // method.
        try {
            String gpuCachePath = SneakerApplication.getInstance().getDataDir()
                    + File.separator + "app_webview" + File.separator + "GPUCache";
            SneakerUtils.deleteFileRecursive(new File(gpuCachePath));
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        }
    }
}
