/*
 * Loads a full-screen splash ad into a container and maps the SDK's splash events onto the app's
 * SplashAd.Callback. The ad size is set to the display's pixel width and height. The placement
 * comes from getPlacementId, which a subclass overrides to load another placement. Close, skip,
 * load failure and any throwable raised during setup all end in onDismiss, so the caller handles
 * every way out of the splash the same way; exposure gives onShow and click gives onAdClick.
 */
package ads;

import android.app.Activity;
import android.view.ViewGroup;

import adapi.SplashAd;

import cn.admobiletop.adsuyi.ad.ADSuyiSplashAd;
import cn.admobiletop.adsuyi.ad.data.ADSuyiAdInfo;
import cn.admobiletop.adsuyi.ad.entity.ADSuyiAdSize;
import cn.admobiletop.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;
import cn.admobiletop.adsuyi.ad.listener.ADSuyiSplashAdListener;

public class SplashAdAdapter implements SplashAd {
    /**
     * Placement id passed to loadAd; overriding this method is how a subclass selects a different
     * placement.
     */
    public String getPlacementId() {
        return "SPLASH_AD_POSITION_ID";
    }

    @Override // adapi.SplashAd
    public void show(Activity activity, ViewGroup container, final SplashAd.Callback callback) {
        try {
            ADSuyiSplashAd splashAd = new ADSuyiSplashAd(activity, container);
            // Requests an ad sized to the whole display in pixels, for example 1080 by 2400 on a
            // screen of that resolution.
            splashAd.setLocalExtraParams
                    (new ADSuyiExtraParams.Builder().adSize(new ADSuyiAdSize(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels)).build());
            splashAd.setImmersive(false);
            splashAd.setListener(new ADSuyiSplashAdListener() {
                @Override // cn.admobiletop.adsuyi.ad.listener.ADSuyiSplashAdListener
                public void onADTick(long millisLeft) {
                }

                @Override // cn.admobiletop.adsuyi.ad.listener.ADSuyiSplashAdListener
                public void onAdReceive(ADSuyiAdInfo adInfo) {
                }

                @Override // cn.admobiletop.adsuyi.ad.listener.ADSuyiSplashAdListener
                public void onAdExpose(ADSuyiAdInfo adInfo) {
                    // Every forwarding method checks the callback for null, so show may be called
                    // without one.
                    if (callback != null) {
                        callback.onShow();
                    }
                }

                @Override // cn.admobiletop.adsuyi.ad.listener.ADSuyiSplashAdListener
                public void onAdClick(ADSuyiAdInfo adInfo) {
                    if (callback != null) {
                        callback.onAdClick();
                    }
                }

                @Override // cn.admobiletop.adsuyi.ad.listener.ADSuyiSplashAdListener
                public void onAdClose(ADSuyiAdInfo adInfo) {
                    if (callback != null) {
                        callback.onDismiss();
                    }
                }

                @Override // cn.admobiletop.adsuyi.ad.listener.ADSuyiSplashAdListener
                public void onAdFailed(ADSuyiError error) {
                    if (callback != null) {
                        callback.onDismiss();
                    }
                }

                @Override // cn.admobiletop.adsuyi.ad.listener.ADSuyiSplashAdListener
                public void onAdSkip(ADSuyiAdInfo adInfo) {
                    if (callback != null) {
                        callback.onDismiss();
                    }
                }

                @Override // cn.admobiletop.adsuyi.ad.listener.ADSuyiSplashAdListener
                public void onReward(ADSuyiAdInfo adInfo) {
                }
            });
            splashAd.loadAd(getPlacementId());
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onDismiss();
            }
        }
    }
}
