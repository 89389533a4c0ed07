package sdk;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Starts the third-party SDKs that may run only once the user agreed: the crash reporter. Its app
 * id is a setting (system property "sneaker.bugly.app_id"); without one it is not started.
 */
public final class SdkInitializer {
    private SdkInitializer() {
    }

    public static void init(Application application) {
        String appId = System.getProperty("sneaker.bugly.app_id", "");
        if (!appId.isEmpty()) {
            CrashReport.initCrashReport(application, appId, false);
        }
    }
}
