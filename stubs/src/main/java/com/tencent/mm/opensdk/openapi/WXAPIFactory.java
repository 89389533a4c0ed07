/* Stand-in for the WeChat OpenSDK (not served by any registry here): WeChat is never installed, nothing is ever paid. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return () -> false;
    }
}
