/*
 * Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback), which no registry here
 * serves: only the members the app calls. It keeps what it is given; openFeedbackActivity sends the
 * user's report by e-mail (ACTION_SENDTO) with the nick and extra info, since there is no feedback
 * service to open.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class FeedbackAPI {
    /** What the app registers to hold back a permission request, by permission group. */
    public interface PermissionInterrupt {
        void onInterrupt(Context context, String message, String[] permissions, InterruptCallback callback);
    }

    /** Called when a permission was denied for good. */
    public interface PermissionRationale {
        void onRationale(Context context, String title);
    }

    private static Application application;
    private static String userNick;
    private static JSONObject appExtInfo;
    private static int backIcon;
    private static final Map<String, PermissionInterrupt> interrupts = new HashMap<>();
    private static PermissionRationale rationale;

    private FeedbackAPI() {
    }

    public static void init(Application app, String appKey, String appSecret) {
        application = app;
    }

    public static void setUserNick(String nick) {
        userNick = nick;
    }

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void setBackIcon(int resId) {
        backIcon = resId;
    }

    public static void setPermissionInterrupt(String group, PermissionInterrupt interrupt) {
        interrupts.put(group, interrupt);
    }

    public static void setPermissionRationale(PermissionRationale permissionRationale) {
        rationale = permissionRationale;
    }

    public static void openFeedbackActivity() {
        if (application == null) {
            throw new IllegalStateException("FeedbackAPI.init was not called");
        }
        String body = "user: " + userNick + "\ninfo: " + appExtInfo + "\n\n";
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, "Feedback")
                .putExtra(Intent.EXTRA_TEXT, body)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(application.getPackageManager()) != null) {
            application.startActivity(intent);
        }
    }
}
