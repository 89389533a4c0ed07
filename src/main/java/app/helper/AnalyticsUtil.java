package app.helper;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Usage events. No analytics service is wired in: events go to the log. */
public final class AnalyticsUtil {
    private AnalyticsUtil() {
    }

    public static void onEvent(String event, Context context) {
        Log.d("AnalyticsUtil", event);
    }

    public static void onEventWithParams(String event, Context context, Map<String, String> params) {
        Log.d("AnalyticsUtil", event + " " + params);
    }
}
