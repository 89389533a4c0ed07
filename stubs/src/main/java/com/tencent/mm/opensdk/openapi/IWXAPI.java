/* Stand-in for the WeChat OpenSDK (not served by any registry here): WeChat is never installed, nothing is ever paid. */
package com.tencent.mm.opensdk.openapi;

public interface IWXAPI {
    boolean isWXAppInstalled();
}
