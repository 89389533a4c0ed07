/*
 * Opens the feedback screen of the Alibaba feedback SDK. It initializes the SDK on first use, tags
 * the session with the user nickname, storage mode and premium status, and installs permission
 * interceptors. The interceptors for camera, album and audio recording each show an explanation
 * dialog first. Confirming lets the SDK continue its permission request, and cancelling stops it.
 * When the SDK asks for a rationale, the user is sent to the app's settings page.
 */
package app.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.impl.InterruptCallback;
import com.zenvaro.terence.sneaker.R;
import com.callalin.application.SneakerApplication;

import app.storage.StorageModeHolder;

/**
 * 反馈系统帮助类
 * 集中管理阿里云反馈系统的初始化、权限拦截和跳转
 */
public abstract class FeedbackHelper {


    /**
     * Set only by initSdk, and checked by openFeedback so the SDK is initialized once per process.
     */
    private static boolean initialized = false;

    /**
     * 初始化反馈SDK
     */
    private static void initSdk(Application application) {
        FeedbackAPI.init(application,"YOUR_FEEDBACK_APP_KEY","YOUR_FEEDBACK_APP_SECRET");
        initialized = true;

    }

    /**
     * The signature matches the SDK interrupt callback, so it can be passed as a method reference
     * in openFeedback; the dialog gets a fixed group name and usage text.
     */
    private static void showCameraPermission(Context context, String message, String[] permissions, InterruptCallback listener) {
        showPermissionDialog(context, "相机", permissions, "拍照问题进行反馈", listener);
    }
    
    private static void showAlbumPermission(Context context, String message, String[] permissions, InterruptCallback listener) {
        showPermissionDialog(context, "相册", permissions, "选择问题照片进行反馈", listener);
    }
    
    private static void showAudioPermission(Context context, String message, String[] permissions, InterruptCallback listener) {
        showPermissionDialog(context, "录音", permissions, "录制语音描述进行反馈", listener);
    }
    
    /**
     * Ignores the title and opens the app's settings page.
     */
    private static void onRationaleRequested(Context context, String title) {
        SneakerUtils.openAppSettings(context);
    }

    

    /**
     * 打开反馈界面
     * 会自动配置支持的权限拦截和上下文信息
     */
    public static void openFeedback(Activity context) {
        // The SDK is set up lazily on the first open, using the application instance rather than
        // the calling activity.
        if (!initialized) {
            initSdk(SneakerApplication.getInstance());
        }
        
        // 设置用户标识（如果已登录）
        if (UserHelper.isLoggedIn(context)) {
            FeedbackAPI.setUserNick(UserHelper.getUiUidText(context));
        }

        // JSONObject.put declares JSONException, so the extra info is built in a try block; on
        // failure the error is reported and the feedback screen still opens without that info.
        try {
            // 设置额外的上下文信息
            org.json.JSONObject extInfo = new org.json.JSONObject();
            extInfo.put("mode", StorageModeHolder.INSTANCE.getMode());
            extInfo.put("isVIP", PremiumHelper.hasPremiumAccess(context));
            FeedbackAPI.setAppExtInfo(extInfo);
        } catch (org.json.JSONException e) {
            ExceptionReporter.reportException(e);
        }

        // 设置返回图标
        FeedbackAPI.setBackIcon(R.drawable.ic_arrow_back_grey);

        // 设置权限拦截器
        FeedbackAPI.setPermissionInterrupt("camera", FeedbackHelper::showCameraPermission);
        FeedbackAPI.setPermissionInterrupt("album", FeedbackHelper::showAlbumPermission);
        FeedbackAPI.setPermissionInterrupt("audio_record", FeedbackHelper::showAudioPermission);
        FeedbackAPI.setPermissionRationale(FeedbackHelper::onRationaleRequested);
        // 打开反馈Activity
        FeedbackAPI.openFeedbackActivity();
    }

   
    /**
     * The context must be an Activity because it is cast for the dialog helper; the message joins
     * the permission group name with its usage line.
     */
    private static void showPermissionDialog(Context context, String permissionGroup,
                                      String[] permissions, String usage, InterruptCallback listener) {
        String title = "即将进行敏感权限授权";
        String message = permissionGroup + "权限作用：" + usage;

        SneakerUtils.showOkCancelDialog((Activity) context, title, message,
                (dialog, which) -> proceedWithRequest(listener, dialog, which),
                (dialog, which) -> cancelRequest(listener, dialog, which));
    }


    /**
     * Dialog confirm: tells the SDK to go on with its system permission request.
     */
    private static void proceedWithRequest(InterruptCallback listener, MaterialDialog dialog,
                                    DialogAction which) {
        listener.goOnRequest();
    }

    /**
     * Dialog cancel: tells the SDK to stop this permission request.
     */
    private static void cancelRequest(InterruptCallback listener, MaterialDialog dialog,
                               DialogAction which) {
        listener.stopRequest();
    }
}
