package t9;

import android.app.Activity;

import app.helper.SneakerUtils;

/** Shares a hidden file with other apps through the system's chooser. */
public final class ShareUtils {
    private ShareUtils() {
    }

    public static void shareImage(Activity activity, String path, String text, ShareTarget target, FunctionAction action) {
        share(activity, path, action);
    }

    public static void shareVideo(Activity activity, String path, String text, ShareTarget target, FunctionAction action) {
        share(activity, path, action);
    }

    private static void share(Activity activity, String path, FunctionAction action) {
        try {
            boolean shared = SneakerUtils.shareFilePath(activity, path);
            if (action == null) return;
            if (shared) action.onComplete();
            else action.onError("share failed");
        } catch (Exception e) {
            if (action != null) action.onError(String.valueOf(e.getMessage()));
        }
    }
}
