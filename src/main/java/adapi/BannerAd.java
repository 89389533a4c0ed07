package adapi;

import android.app.Activity;
import android.view.ViewGroup;

/** A banner ad loaded into a container for a placement. */
public interface BannerAd {
    void show(Activity activity, ViewGroup container, String placementId, Callback callback);

    interface Callback {
        void onClose();

        void onAdClick();

        void onShow();

        void onError(String error);
    }
}
