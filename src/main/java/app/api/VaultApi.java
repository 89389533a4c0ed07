/*
 * Declares the server's endpoints as a Retrofit interface, together with the addresses of web
 * pages served from the same base URL. All but two methods POST a JSON body marked by an explicit
 * Content-Type header and receive an ApiResponse wrapper, typed with its payload where the server
 * returns data. Most return Call, which the caller executes or enqueues itself; the rest return
 * Observable, which sends nothing until subscribed. uploadFile sends multipart parts instead of
 * JSON, and placeWxOrder posts a plain String to an address the caller supplies.
 */
package app.api;

import com.callalin.data.model.OnboardingSurveyData;
import com.callalin.entity.CloudDirectoryInfo;
import com.callalin.entity.CloudFileInfo;
import com.callalin.entity.ContactConfigInfo;
import com.callalin.entity.DirectoryIdState;
import com.callalin.entity.FileIdState;
import com.callalin.entity.FileUploadResp;
import com.callalin.entity.ReportInfo;
import com.callalin.entity.UpdateSyncRequest;
import com.callalin.entity.UserStorageInfo;
import com.callalin.entity.request.AddDirectoryRequest;
import com.callalin.entity.request.ApiRequest;
import com.callalin.entity.request.ConfigRequest;
import com.callalin.entity.request.DeleteDirectoryRequest;
import com.callalin.entity.request.DeleteFileRequest;
import com.callalin.entity.request.DeleteTrashFileRequest;
import com.callalin.entity.request.DirPasswordOperationRequest;
import com.callalin.entity.request.DirectoryListRequest;
import com.callalin.entity.request.FileListRequest;
import com.callalin.entity.request.MoveDirectoryRequest;
import com.callalin.entity.request.MoveFileRequest;
import com.callalin.entity.request.PagingApiRequest;
import com.callalin.entity.request.PlaceOrderRequest;
import com.callalin.entity.request.PremiumTypeRequest;
import com.callalin.entity.request.QueryOrderStateRequest;
import com.callalin.entity.request.ReportSomebodyRequest;
import com.callalin.entity.request.SendCodeRequest;
import com.callalin.entity.request.SetDirectoryCoverRequest;
import com.callalin.entity.request.TrashDirectoryRequest;
import com.callalin.entity.request.TrashFileRequest;
import com.callalin.entity.request.UnTrashFileRequest;
import com.callalin.entity.request.UpdateAccountRequest;
import com.callalin.entity.request.UpdateDirectoryRequest;
import com.callalin.entity.request.UploadErrorLogRequest;
import com.callalin.entity.request.UserCheckCodeRequest;
import com.callalin.entity.request.UserDeleteRequest;
import com.callalin.entity.request.UserProfileRequest;
import com.callalin.entity.response.ApiResponse;
import com.callalin.entity.response.CommonConfigResponse;
import com.callalin.entity.response.PickThrowLeftResponse;
import com.callalin.entity.response.PlaceOrderResp;
import com.callalin.entity.response.PremiumTypeResp;
import com.callalin.entity.response.PremiumUserInfo;
import com.callalin.entity.response.QueryPremiumOrderResp;
import com.callalin.entity.response.UserInfo;
import com.callalin.entity.response.UserProfileInfo;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * ServiceHolder turns this interface into a working proxy through Retrofit.create; each relative
 * path here resolves against ApiConstants.BASE_URL, so a path that began with a slash would
 * discard any path segment the base URL has.
 */
public interface VaultApi {
    /**
     * Interface fields are implicitly public static final; these are absolute page addresses for
     * loading outside Retrofit, and no method here requests them.
     */
    String faqUrl = ApiConstants.BASE_URL + "faq_zh.html";
    String preventLostHintUrl = ApiConstants.BASE_URL + "prevent_lost_hint.html";
    String privacyPolicyUrl = ApiConstants.BASE_URL + "private_policy_vault.html";
    String collectedInfoUrl = ApiConstants.BASE_URL + "collected_personal_info.html";
    String thirdPartySharingUrl = ApiConstants.BASE_URL + "third_party_sharing_info.html";
    String userAgreementUrl = ApiConstants.BASE_URL + "user_agreement_zh.html";
    String purchaseAgreementUrl = ApiConstants.BASE_URL + "user_purchase_agreement.html";

    /**
     * 用户登录或注册
     */
    @Headers("Content-Type:application/json")
    @POST("vault/user/login_register.do")
    Call<ApiResponse<UserInfo>> loginOrRegByCheckCode(@Body UserCheckCodeRequest request);

    /**
     * 更新用户信息
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/user/account/update.do")
    Call<ApiResponse> updateAccount(@Body UpdateAccountRequest request);

    /**
     * 获取用户存储空间信息
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/storage/info.do")
    Call<ApiResponse<UserStorageInfo>> getCloudSettings(@Body ApiRequest request);

    /**
     * 获取文件夹列表信息
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/directory/list.do")
    Call<ApiResponse<List<CloudDirectoryInfo>>> getDirectoryList(@Body DirectoryListRequest request);

    /**
     * 获取文件列表信息
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/file/list.do")
    Call<ApiResponse<List<CloudFileInfo>>> getFileList(@Body FileListRequest request);

    /**
     * 删除文件列表信息
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/file/delete.do")
    Call<ApiResponse> deleteFilesFromDirectory(@Body DeleteFileRequest request);

    /**
     * 删除指定文件夹
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/directory/delete.do")
    Call<ApiResponse> deleteDirectory(@Body DeleteDirectoryRequest request);

    /**
     * 从回收站永久删除文件
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/file/trash/delete.do")
    Call<ApiResponse> deleteFilesFromBin(@Body DeleteTrashFileRequest request);

    /**
     * Uses the same CloudFileInfo item type as getFileList, with a PagingApiRequest body carrying
     * the paging fields instead of a FileListRequest.
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/file/trash/list.do")
    Call<ApiResponse<List<CloudFileInfo>>> getTrashFileList(@Body PagingApiRequest request);

    /**
     * 移动文件夹
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/directory/move.do")
    Call<ApiResponse> moveDirectory(@Body MoveDirectoryRequest request);

    /**
     * 更新文件夹名称
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/directory/name/update.do")
    Call<ApiResponse> updateDirectoryName(@Body UpdateDirectoryRequest request);

    /**
     * 添加文件夹信息
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/directory/add.do")
    Call<ApiResponse> uploadDirectory(@Body AddDirectoryRequest request);


    /**
     * 通知后端同步信息
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/storage/updateSync.do")
    Call<ApiResponse> updateSync(@Body UpdateSyncRequest request);

    /**
     * 获取系统配置项设置
     */
    @Headers("Content-Type:application/json")
    @POST("vault/public/config/all.do")
    Call<ApiResponse<CommonConfigResponse>> queryConfig(@Body ConfigRequest request);

    /**
     * 获取联系配置信息
     */
    @Headers("Content-Type:application/json")
    @POST("vault/contact/config.do")
    Call<ApiResponse<ContactConfigInfo>> queryContactConfig(@Body ApiRequest request);

    /**
     * 搬移文件
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/file/move.do")
    Call<ApiResponse> moveFiles(@Body MoveFileRequest request);

    /**
     * 将文件夹移入回收站
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/directory/trash.do")
    Call<ApiResponse> trashDirectory(@Body TrashDirectoryRequest request);

    /**
     * 被删除文件 （移动文件）
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/file/trash.do")
    Call<ApiResponse> trashFiles(@Body TrashFileRequest request);

    /**
     * 取消文件夹密码
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/directory/lock/cancel.do")
    Call<ApiResponse> cancelDirectoryPassword(@Body DirPasswordOperationRequest request);

    /**
     * 设置文件夹密码
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/directory/lock/set.do")
    Call<ApiResponse> setDirectoryPassword(@Body DirPasswordOperationRequest request);

    /**
     * 验证验证码
     */
    @Headers("Content-Type:application/json")
    @POST("vault/code/check.do")
    Call<ApiResponse> checkCode(@Body UserCheckCodeRequest request);

    /**
     * 发送验证请求
     */
    @Headers("Content-Type:application/json")
    @POST("vault/code/send.do")
    Call<ApiResponse> sendCheckCode(@Body SendCodeRequest request);

    /**
     * 提交用户调查结果
     */
    @Headers("Content-Type:application/json")
    @POST("vault/onboarding/survey.do")
    Call<ApiResponse> submitSurvey(@Body OnboardingSurveyData request);

    @POST
    Call<String> placeWxOrder(@Url String apiUrl, @Body String request);

    /**
     * Returns the order data as PlaceOrderResp; queryPremiumOrderState below is the separate call
     * for asking about an order's state.
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/premium/order/place.do")
    Call<ApiResponse<PlaceOrderResp>> placePremiumOrder(@Body PlaceOrderRequest request);

    /**
     * Takes only the plain ApiRequest body, as do getCloudSettings, queryContactConfig and the ID
     * queries below.
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/premium/info/query.do")
    Call<ApiResponse<PremiumUserInfo>> queryPremiumUserInfo(@Body ApiRequest request);

    /**
     * The only path here under vault/guest/ instead of vault/auth/; it takes its own
     * PremiumTypeRequest body rather than the plain ApiRequest used by queryPremiumUserInfo above.
     */
    @Headers("Content-Type:application/json")
    @POST("vault/guest/premium/vault/type.do")
    Call<ApiResponse<PremiumTypeResp>> getPremiumTypes(@Body PremiumTypeRequest request);

    /**
     * Order details go in QueryOrderStateRequest; the reply type QueryPremiumOrderResp is distinct
     * from the PlaceOrderResp that placing the order returns.
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/premium/order/query.do")
    Call<ApiResponse<QueryPremiumOrderResp>> queryPremiumOrderState(@Body QueryOrderStateRequest request);

    // 确认删除账号
    @Headers("Content-Type:application/json")
    @POST("vault/auth/user/delete/confirm.do")
    Observable<ApiResponse> checkAccountDeleteCode(@Body UserDeleteRequest request);

    /**
     * Paired by path with checkAccountDeleteCode above, delete/get_code against delete/confirm.
     * Both return Observable, and with RxJava2CallAdapterFactory.create() the request runs
     * synchronously on the subscribing thread, so callers need ApiClient.getSchedulerTransformer
     * or another subscribeOn to keep it off the main thread.
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/user/delete/get_code.do")
    Observable<ApiResponse> getAccountDeleteCode(@Body ApiRequest request);

    /**
     * Returns Call like most endpoints here, so a log upload runs only when the caller executes or
     * enqueues it.
     */
    @Headers("Content-Type:application/json")
    @POST("vault/log/upload.do")
    Call<ApiResponse> uploadErrorLog(@Body UploadErrorLogRequest request);

    /**
     * Returns a bare ApiResponse with no payload type, so callers can read only the wrapper's own
     * fields and no returned data.
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/directory/cover/set.do")
    Call<ApiResponse> setDirectoryCover(@Body SetDirectoryCoverRequest request);

    /**
     * Fetches every directory ID state in one reply; the path uses cloud/dir/ rather than the
     * cloud/directory/ segment of the other directory endpoints, so it must be copied exactly.
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/dir/query_all_ids.do")
    Call<ApiResponse<List<DirectoryIdState>>> queryAllDirIds(@Body ApiRequest request);

    /**
     * File counterpart of queryAllDirIds, returning FileIdState entries; its path uses cloud/file/
     * like the other file endpoints.
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/file/query_all_ids.do")
    Call<ApiResponse<List<FileIdState>>> queryAllFileIds(@Body ApiRequest request);

    /**
     * Path pairs with trashFiles, file/un_trash.do against file/trash.do, under the same
     * cloud/file/ segment.
     */
    @Headers("Content-Type:application/json")
    @POST("vault/auth/cloud/file/un_trash.do")
    Call<ApiResponse> untrashFiles(@Body UnTrashFileRequest request);

    @Multipart
    @POST("vault/cloud/file/upload.do")
    Call<ApiResponse<FileUploadResp>> uploadFile(@Part MultipartBody.Part fileUploadFile,
                                                 @Part MultipartBody.Part filePath,
                                                 @Part MultipartBody.Part fileId);

    /**
     * Another user's profile, by chat id (UserProfileActivity).
     */
    @Headers("Content-Type:application/json")
    @POST("vault/user/profile/query.do")
    Call<ApiResponse<UserProfileInfo>> getUserProfile(@Body UserProfileRequest request);

    /**
     * The reasons a user can be reported for.
     */
    @Headers("Content-Type:application/json")
    @POST("vault/report/reason/list.do")
    Observable<ApiResponse<List<ReportInfo>>> getReportList(@Body ApiRequest request);

    /**
     * Reports a user for one of those reasons.
     */
    @Headers("Content-Type:application/json")
    @POST("vault/report/user.do")
    Observable<ApiResponse> reportSomeone(@Body ReportSomebodyRequest request);

    /**
     * The bottles left to pick and to throw (BottlePickFragment).
     */
    @Headers("Content-Type:application/json")
    @POST("vault/bottle/left_times.do")
    Observable<ApiResponse<PickThrowLeftResponse>> getPickThrowLeft(@Body ApiRequest request);

}
