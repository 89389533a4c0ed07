package adapi;

import android.app.Activity;
import android.view.ViewGroup;

/** A full-screen splash ad shown in a container; onDismiss says the splash is over. */
public interface SplashAd {
    void show(Activity activity, ViewGroup container, Callback callback);

    interface Callback {
        void onShow();

        void onAdClick();

        void onDismiss();
    }
}
