/*
 * Shows a banner ad for a placement inside the given container and passes the SDK's banner events
 * on to the app's BannerAd.Callback. The listener is set before loadAd starts the request.
 * Exposure maps to onShow, click to onAdClick, close to onClose, and failure to onError with the
 * SDK's error text. Receipt of the ad is not forwarded.
 */
package ads;

import android.app.Activity;
import android.view.ViewGroup;

import adapi.BannerAd;

import cn.admobiletop.adsuyi.ad.ADSuyiBannerAd;
import cn.admobiletop.adsuyi.ad.data.ADSuyiAdInfo;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;
import cn.admobiletop.adsuyi.ad.listener.ADSuyiBannerAdListener;

public class BannerAdAdapter implements BannerAd {
    String tag = "AdmobileBannerAd";

    @Override // adapi.BannerAd
    public void show(Activity activity, ViewGroup container, String placementId, final BannerAd.Callback callback) {
        // A new banner object is built on every call, and nothing here keeps a reference to it
        // after show returns.
        ADSuyiBannerAd bannerAd = new ADSuyiBannerAd(activity, container);
        bannerAd.setListener(new ADSuyiBannerAdListener() {
            @Override // cn.admobiletop.adsuyi.ad.listener.ADSuyiBannerAdListener
            public void onAdClose(ADSuyiAdInfo adInfo) {
                callback.onClose();
            }

            @Override // cn.admobiletop.adsuyi.ad.listener.ADSuyiBannerAdListener
            public void onAdClick(ADSuyiAdInfo adInfo) {
                callback.onAdClick();
            }

            @Override // cn.admobiletop.adsuyi.ad.listener.ADSuyiBannerAdListener
            public void onAdReceive(ADSuyiAdInfo adInfo) {
            }

            @Override // cn.admobiletop.adsuyi.ad.listener.ADSuyiBannerAdListener
            public void onAdExpose(ADSuyiAdInfo adInfo) {
                callback.onShow();
            }

            @Override // cn.admobiletop.adsuyi.ad.listener.ADSuyiBannerAdListener
            public void onAdFailed(ADSuyiError error) {
                callback.onError(error.getError());
            }
        });
        bannerAd.loadAd(placementId);
    }
}
