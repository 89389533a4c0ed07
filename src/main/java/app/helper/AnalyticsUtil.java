package app.helper;

import android.content.Context;
import android.util.Log;

/** Usage events. No analytics service is wired in: events go to the log. */
public final class AnalyticsUtil {
    private AnalyticsUtil() {
    }

    public static void onEvent(String event, Context context) {
        Log.d("AnalyticsUtil", event);
    }
}
