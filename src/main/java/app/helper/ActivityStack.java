/*
 * Keeps a static list of the app's live activities so that finishAll can close them together.
 * register adds a new instance as the application's lifecycle callbacks. After that, each created
 * activity is added and each destroyed one removed, under the same class lock that finishAll
 * holds. Activities created before register runs are never listed.
 */
package app.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The app's live activities, registered with the application, so that all can be finished at once. */
public final class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static final List<Activity> activities = new ArrayList<>();

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityStack());
    }

    public static synchronized void finishAll() {
        // Loops over a copy, so removals from the list while activities finish do not disturb the
        // loop.
        for (Activity activity : new ArrayList<>(activities)) activity.finish();
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (ActivityStack.class) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (ActivityStack.class) {
            activities.remove(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
