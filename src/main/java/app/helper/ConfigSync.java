/*
 * Fetches the remote ad configuration for a fixed product name and stores three switches from it
 * in the preference store: ad display, retry ads and the PLP feature. Common parameters are
 * attached to the request before it is sent, and the call runs asynchronously through the API
 * client's enqueue. The error callback does nothing, so the previously stored values stay in
 * place.
 */
package app.helper;

import com.callalin.application.SneakerApplication;
import com.callalin.entity.request.ConfigRequest;
import com.callalin.entity.response.ApiResponse;
import com.callalin.entity.response.CommonConfigResponse;
import com.callalin.interfaces.ApiCallback;

import app.api.ApiClient;

/**
 * @description 配置同步
 */
public abstract class ConfigSync {
    /*同步远端的广告配置，通过请求接口获取远程配置信息*/
    public static void syncAdConfig() {
        ConfigRequest request = new ConfigRequest("xcbxxProduct");
        SneakerUtils.attachRequestParams(SneakerApplication.getInstance(), request);
        ApiClient.getApiService().queryConfig(request).enqueue(new ApiCallback() {
            @Override
            protected void onSuccess(Object object) {
                // The base callback delivers an untyped object, and this cast forwards it to the
                // typed overload below, which reads all three flags from the response data.
                onSuccess((ApiResponse<CommonConfigResponse>) object);
            }

            protected void onSuccess(ApiResponse<CommonConfigResponse> response) {
                // 保存是否是广告开启的标志
                PreferenceStore.getInstance().putBoolean("ad_open", response.getData().isAdOpen);
                // 保存重试弹出广告的标志
                PreferenceStore.getInstance().putBoolean("ad_retry_open", response.getData().isAdRetryOpen);
                // 保存 PLP 功能的开关
                PreferenceStore.getInstance().putBoolean("function_plp_open", response.getData().isShowPlpAd);
            }

            @Override
            protected void onError(int errorCode, String message) {
            }
        });
    }
}
