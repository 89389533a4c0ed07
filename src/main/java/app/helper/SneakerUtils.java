/*
 * Gathers static helpers used across the app: file and path handling, document-tree access for
 * storage that needs a tree grant, sharing and launching intents, network and device queries,
 * request signing, and MaterialDialog, toast and snackbar builders. The class is abstract and has
 * no instance state; the only shared state is three mutable static strings. Several helpers chain
 * together: signJsonObject feeds buildQueryString into saltedSha512Hex. deleteFileRecursive falls
 * back to deleteDocumentFile, which, like getDocumentFile, walks the persisted tree URIs.
 * shareFilePath goes through getFileProviderUri into shareFileUri. Toasts and snackbars appear
 * only when called on the main looper, and the logging helpers gated by isDebug do nothing while
 * it returns false.
 */
package app.helper;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.zenvaro.terence.sneaker.R;
import com.callalin.activities.permission.RequestSdCardWritePermissionActivity;
import com.callalin.activities.web.WebViewActivity;
import com.callalin.application.SneakerApplication;
import com.callalin.entity.request.ApiRequest;
import com.callalin.info.CopyInfo;
import com.callalin.info.MediaFileInfo;
import com.callalin.provider.domain.HiddenFileInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import storage.AppDirectories;
import media.FileTypes;
import provider.MediaUris;
import repository.FileRepository;
import sdk.SdkInitializer;
import app.api.VaultApi;
import result.ApiResult;
import dialog.ConfirmBottomSheet;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 全局帮助类
 */
public abstract class SneakerUtils {
    /**
     * Date pattern with minute precision, meant for formatDate. It is public and not final, so any
     * caller can change it for every other caller.
     */
    public static String dateFormatShort = "yyyy-MM-dd HH:mm";

    /**
     * Same pattern as dateFormatShort with seconds added, for second precision.
     */
    public static String dateFormatLong = "yyyy-MM-dd HH:mm:ss";

    /**
     * Tag passed to logMessage by createTempFilePath and addExcludeComponents; logMessage has an
     * empty body, so nothing is ever written under it.
     */
    static String logTag = "FILE_CHANNEL";



    /**
     * 拼装JSONObject，将其返回成一个字符串
     *
     * @param json
     * @return
     */
    public static String signJsonObject(JSONObject json) {
        // A TreeMap keeps the keys in ascending order, so the query string and its hash do not
        // depend on the JSONObject's iteration order. Example: {"b":2,"a":"x"} becomes "a=x&b=2"
        // before hashing.
        Map<String, String> map = new TreeMap<>();
        try {
            if (null != json) {
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object fieldValueObject = json.get(key);
                    // Null field values are skipped. Other values become their String.valueOf
                    // form, and buildQueryString later drops any that are empty strings.
                    if (null != fieldValueObject) {
                        map.put(key, String.valueOf(fieldValueObject));
                    }
                }
            }
            // An empty or null json gives an empty query string, and saltedSha512Hex turns that
            // into "".
            return saltedSha512Hex(buildQueryString(map));
        } catch (JSONException e) {
            // On a JSONException the trace is printed and "" is returned, the same result an empty
            // object produces.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 指定的路径下的文件是否存在且不为空
     *
     * @param path
     * @return
     */
    public static boolean isFileNonEmpty(String path) {
        // A null or empty path gives false without touching the file system. Any exception from
        // the File calls is swallowed and reported as false.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        boolean result = false;
        try {
            File file = new File(path);
            result = file.exists() && file.length() > 0;
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * 打开安卓系统的应用程序管理界面
     *
     * @param context
     */
    public static void openAppSettings(Context context) {
        // A null context is ignored. FLAG_ACTIVITY_NEW_TASK lets this start from an application or
        // service context, and the package: URI selects this app's own details screen.
        if (context == null) {
            return;
        }
        Intent settingsIntent = new Intent();
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        settingsIntent.setData(uri);
        context.startActivity(settingsIntent);
    }

    /**
     * 获取应用程序当前运行的android系统的API_LEVEL
     *
     * @return
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 查询是否检测到伪装图标存在
     *
     * @param context
     * @return
     */
    public static boolean isFakeLauncherEnabled(Context context) {
        // Only the explicit ENABLED state counts here. A component never toggled at runtime
        // reports DEFAULT and so reads as disabled, unlike in isSplashEnabled.
        if (context == null) {
            return false;
        }
        boolean result = false;
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.zenvaro.terence.sneaker.fake");
        result = PackageManager.COMPONENT_ENABLED_STATE_ENABLED == packageManager.getComponentEnabledSetting(componentName);
        return result;
    }

    /**
     * 打开Web连接页面
     *
     * @param context
     * @param url
     */
    public static void openWebPage(Context context, String url) {
        // The locale and appType parameters are appended to url before it is handed to
        // WebViewActivity in the "url" extra. Any exception from starting the activity, such as
        // one caused by a null context, is swallowed.
        RequestParams requestParams = new RequestParams(url);
        url = requestParams.appendParam(url, "locale", getLocaleString());
        url = requestParams.appendParam(url, "appType", "10002");
        try {
            Intent webViewIntent = new Intent(context, WebViewActivity.class);
            webViewIntent.putExtra("url", url);
            webViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webViewIntent);
        } catch (Exception e) {
        }
    }

    /**
     * 获取客户端描述信息
     *
     * @return
     */
    public static String getClientInfo() {
        // Builds one underscore-joined string: the fixed prefix, the fixed type and version text,
        // then the OS release and the device model, in the form
        // Android_<type>_<version>_<release>_<model>.
        StringBuilder clientInfoBuilder = new StringBuilder();
        clientInfoBuilder.append("Android_");
        clientInfoBuilder.append("10002");
        clientInfoBuilder.append("_");
        clientInfoBuilder.append("2.1.3(001)");
        clientInfoBuilder.append("_");
        clientInfoBuilder.append(Build.VERSION.RELEASE);
        clientInfoBuilder.append("_");
        clientInfoBuilder.append(Build.MODEL);
        return String.valueOf(clientInfoBuilder);
    }

    /**
     * 查询splash组件是否处于启用状态
     *
     * @param context
     * @return
     */
    public static boolean isSplashEnabled(Context context) {
        // Also treats DEFAULT as enabled, so the component counts as on until something explicitly
        // disables it through the package manager.
        if (context == null) {
            return false;
        }
        boolean result = false;
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.zenvaro.terence.sneaker.splash");
        int componentState = packageManager.getComponentEnabledSetting(componentName);
        result = componentState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                || componentState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        return result;
    }

    /**
     * 取得uriPath的访问权限
     *
     * @param context
     * @param uriPath
     */
    public static void takeUriPermission(Context context, Uri uriPath) {
        // Persists both read and write grants on the URI so they survive restarts; the platform
        // throws SecurityException when the URI was not granted as persistable.
        // DocumentPermissionUtil.refreshPermissions is called only after the grant has been taken.
        context.getContentResolver().takePersistableUriPermission(uriPath, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        DocumentPermissionUtil.refreshPermissions();
    }

    /**
     * 返回android设备的Device,品牌,如小米,华为等
     *
     * @return
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    private static String buildDeviceInfo(Context context) {
        // Builds three newline-terminated label:value lines: brand-model-SDK level, app name-fixed
        // version text, and the default locale. buildCopyErrorInfo uses it as its device section.
        return new StringBuilder(context.getString(R.string.device_info)).append(":")
                .append(getDeviceBrand()).append("-").append(getDeviceModel()).append("-").append(getSdkVersion()).append("\n")
                .append(context.getString(R.string.version_info)).append(":").append(SneakerUtils.getAppName(context)).append('-')
                .append("2.1.3(001)").append("\n").append(context.getString(R.string.language_use)).append(":").append(Locale.getDefault()).append('\n').toString();
    }

    /**
     * 文件是否位于外部存储目录下
     *
     * @param file
     * @return
     */
    public static boolean isInExternalStorage(File file) {
        // Compares absolute path strings by prefix against the primary external storage root.
        // Paths are not canonicalised, so a path reached through another mount name or a symlink
        // does not match.
        if (file == null) {
            return false;
        }
        return file.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * 打开应用市场中对应包名的详情页面
     *
     * @param context
     * @param appId
     * @param pkg
     * @return
     */
    public static boolean openMarketDetail(Context context, String appId, String pkg) {
        // A non-empty pkg pins the intent to that store app. When nothing can handle the intent,
        // startActivity throws ActivityNotFoundException, which is caught and reported as false.
        Uri uri = Uri.parse("market://details?id=" + appId);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(pkg)) {
            goToMarket.setPackage(pkg);
        }
        try {
            context.startActivity(goToMarket);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取设备的ANDROID_ID
     *
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        // Reads the platform ANDROID_ID from secure settings; the context must be non-null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 判断邮箱输入栏中的内容是否是邮箱的格式
     *
     * @param email
     * @return
     */
    public static boolean isValidEmail(String email) {
        // Empty input fails early. The pattern needs a local part made of letter or digit runs,
        // each optionally followed by one of '-', '|' or '.', and ending in a letter or digit.
        // Then come '@', one or more dot-terminated labels that may each hold one hyphenated part,
        // and a final label of two or more letters. Example: "a.b@x-y.com" matches.
        if (email == null || email.equalsIgnoreCase("")) {
            return false;
        } else {
            return email.matches("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
        }
    }

    /**
     * 打开应用市场中对应包名的评论页面，无法打开时改为打开详情页面
     *
     * @param context
     * @param appId
     * @param pkg
     * @return
     */
    public static boolean openMarketComments(Context context, String appId, String pkg) {
        if (context == null) {
            return false;
        }
        Uri uri = Uri.parse("market://comments?id=" + appId);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addCategory(Intent.CATEGORY_BROWSABLE);
        if (!TextUtils.isEmpty(pkg)) {
            goToMarket.setPackage(pkg);
        }
        // The comments page opens only when some activity resolves the intent and isXiaomiDevice
        // is true. In every other case, including when no handler exists, control falls back to
        // openMarketDetail with the same appId and pkg.
        if (!(goToMarket.resolveActivity(context.getPackageManager()) != null && isXiaomiDevice())) {
            return openMarketDetail(context, appId, pkg);
        }
        // Unlike in openMarketDetail, this intent has no FLAG_ACTIVITY_NEW_TASK, so the context
        // passed in needs to be an Activity for the start to succeed.
        context.startActivity(goToMarket);
        return true;
    }

    /**
     * 判断当前设备是否是小米这个品牌的设备
     *
     * @return
     */
    public static boolean isXiaomiDevice() {
        // Case-insensitive comparison against Build.MANUFACTURER. The call is made on the
        // constant, so a null manufacturer simply yields false.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }


    /**
     * 构造复制文件错误时候的弹窗提示中的错误码
     *
     * @param context
     * @param copyInfo
     * @return
     */
    public static String buildCopyErrorInfo(Context context, CopyInfo copyInfo) {
        // Assembles the report text that handleCopyError sends through reportLog. Each item goes
        // on its own line: the error message, the device block from buildDeviceInfo, the
        // write-permission flag, then the source path, destination path and numeric code.
        StringBuilder str = new StringBuilder();
        str.append(context.getString(R.string.error_info)).append(":")
                .append(copyInfo.getMsg(context)).append("\n").append(buildDeviceInfo(context))
                .append("write permission").append(":").append(FeatureFlagHelper.instance.isWritePermissionGranted(context))
                .append("\nsrc path:")
                .append(copyInfo.getSrcPath())
                .append("\ndest path:")
                .append(copyInfo.getDestPath())
                .append("\ncode:")
                .append(copyInfo.getCode());
        return String.valueOf(str);
    }


    /**
     * 检测本机是否有可用的网络连接
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            // A null context or no active network both give false. Otherwise the result is
            // NetworkInfo.isAvailable, which is not the same as being connected.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }

        return false;
    }


    /**
     * 上报反馈信息
     *
     * @param message
     */
    public static void reportLog(Context context, String message) {
        // Passes straight to FeedbackReporter. handleCopyError uses it for copy errors that have
        // no dialog of their own.
        FeedbackReporter.instance.reportFeedback(context, message);
    }


    /**
     * 获取文件拓展名
     *
     * @param filepath
     * @return
     */
    public static String getFileExtension(String filepath) {
        // Takes the text after the last dot of the file name only, so dots in folder names are
        // ignored. Without a dot, lastIndexOf gives -1 and the whole name is returned: "notes"
        // yields "notes", and "a.tar.gz" yields "gz".
        if (TextUtils.isEmpty(filepath)) {
            return "";
        }
        File file = new File(filepath);
        String fileName = file.getName();
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    /**
     * 应用程序是否有权限访问externalUri
     *
     * @param context
     * @param externalUri
     * @return
     */
    public static boolean canAccessPath(Context context, String externalUri) {
        // A null context or an empty string returns false before DocumentPermissionUtil is asked.
        if (context == null || TextUtils.isEmpty(externalUri)) {
            return false;
        }
        return DocumentPermissionUtil.isPathAllowed(externalUri);
    }

    /**
     * 去除目标Url中所有的空格以及换行回车，返回去冗余剩下的字符串的文件拓展名
     *
     * @param filepath
     * @return
     */
    public static String getTrimmedExtension(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return "";
        }
        // Spaces and line breaks are removed everywhere before the extension is taken.
        String cleanedPath = filepath.replace(" ", "")
                .replace("\n", "")
                .replace("\r", "");
        // Unlike getFileExtension, this searches the whole cleaned string for the last dot, not
        // only the file name, so "/dir.v2/file" yields "v2/file".
        return cleanedPath.substring(cleanedPath.lastIndexOf(".") + 1);
    }

    /**
     * 当前response是否有响应结果的body
     *
     * @param response
     * @return
     */
    public static boolean isResponseSuccessful(Response response) {
        // True only for a 2xx response whose body was parsed to a non-null value; a null response
        // gives false.
        if (response == null) {
            return false;
        }
        boolean result = false;
        result = response.isSuccessful() && response.body() != null;
        return result;
    }


    /**
     * 获取目标文件的md5的哈希值
     *
     * @param file
     * @return
     */
    public static String getFileMd5(File file) {
        // Returns null for a missing path, a directory, or any exception while hashing. The file
        // is read in 1024-byte chunks, so memory use does not grow with file size.
        if (!file.isFile()) {
            return null;
        }

        byte[] buffer = new byte[1024];
        int len;
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            try (FileInputStream in = new FileInputStream(file)) {
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    md5.update(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Padded to 32 hex characters, as BigInteger drops the leading zeros.
        return String.format("%032x", new BigInteger(1, md5.digest()));
    }


    /**
     * 当前应用程序是否在Wifi模式下
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        // context must be non-null, because getActiveNetworkInfo dereferences it.
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        // Only the active (default) network is checked, so a Wi-Fi link that is up but not the
        // default network reads as false.
        if (activeNetworkInfo != null && ConnectivityManager.TYPE_WIFI == activeNetworkInfo.getType()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 获取filepath中的文件名
     *
     * @param filepath
     * @return
     */
    public static String getFileName(String filepath) {
        // There is no null check, so a null path makes the File constructor throw
        // NullPointerException. Only the last name segment is returned.
        File file = new File(filepath);
        return file.getName();
    }


    /**
     * 微信是否已安装
     *
     * @return true 为已经安装
     */
    public static boolean isWeixinInstalled(Activity context) {
        // Creates a fresh SDK API object on every call, with no app id, only to ask whether the
        // app is installed.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        return msgApi.isWXAppInstalled();
    }


    /**
     * 根据文件拓展名判断隐藏文件的类型
     *
     * @param extension
     * @param context
     * @return
     */
    public static int classifyHiddenFile(String extension, Context context) {
        // The extension is lower-cased before each lookup, so "GIF" and "gif" match alike. The
        // sets are checked in the order gif, photo, video, so an extension present in more than
        // one set takes the first match. Each branch records its own analytics event before
        // returning its code, and anything unmatched returns 4.
        if (FileTypes.gifExtensions.contains(extension.toLowerCase())) {
            AnalyticsUtil.onEvent("hide_gif", context);
            return 3;
        }
        if (FileTypes.photoExtensions.contains(extension.toLowerCase())) {
            AnalyticsUtil.onEvent("hide_photo", context);
            return FileRepository.TYPE_IMAGE;
        }
        if (FileTypes.videoExtensions.contains(extension.toLowerCase())) {
            AnalyticsUtil.onEvent("hide_video", context);
            return FileRepository.TYPE_VIDEO;
        }
        AnalyticsUtil.onEvent("hide_other", context);
        return 4;
    }


    /**
     * 计算文件或者文件夹的大小
     *
     * @param file
     * @return
     */
    public static long getFolderSize(File file) {
        // Adds up file lengths, recursing into subdirectories. Any exception, such as listFiles
        // returning null for an unreadable entry, is caught, and the sum reached so far is
        // returned.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    private static void writeLogToFile(String message) {
        // Appends one line per call to a text file at the root of primary external storage,
        // creating the file first if it is missing. The writer is opened in append mode and closed
        // after each message.
        String root = Environment.getExternalStorageDirectory() + File.separator + "sneakerlog.txt";
        File file = new File(root);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedWriter bufferedWriter;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(file, true));
            bufferedWriter.append(message);
            bufferedWriter.newLine();
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Base64解码后返回以'|'分隔的第一段内容
     *
     * @param text
     * @return
     */
    public static String decodeBase64Head(String text) {
        // Decodes with the platform default charset and splits the decoded text on a literal '|'.
        // The head is returned only when the split gives at least two parts. Because split drops
        // trailing empty strings, decoded text "abc|" gives one part and so "", while "abc|def"
        // gives "abc". Decode errors are sent to CrashReport and give "".
        try {
            if (TextUtils.isEmpty(text)) {
                return "";
            }
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            String decoded = new String(data);
            String[] strings = decoded.split("\\|");
            if (strings.length > 1) {
                return strings[0];
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            return "";
        }
    }


    /**
     * debug模式下打印异常
     *
     * @param e
     */
    public static void logExceptionIfDebug(Exception e) {
        // Prints only while isDebug returns true; as written, isDebug returns false.
        if (isDebug()) {
            e.printStackTrace();
        }
    }


    /**
     * 打开sd卡写入权限申请界面
     *
     * @param activity
     * @param dialog
     * @param which
     */
    private static void openSdCardPermissionPage(Activity activity, MaterialDialog dialog, DialogAction which) {
        // Starts the SD card write-permission screen. It is wired to the positive button of the
        // code 1000 dialog in handleCopyError.
        Intent intent = new Intent(activity, RequestSdCardWritePermissionActivity.class);
        activity.startActivity(intent);
    }


    /**
     * 对存在的文件的路径进行处理并返回结果，文件不存在时返回空字符串
     *
     * @param file
     * @return
     */
    public static String getVideoFormat(File file) {
        // Gives an empty string for a null or missing file. Otherwise the result comes from
        // MediaTypeUtil.detectVideoFormat on the file's path.
        String format = "";
        if (file != null && file.exists()) {
            format = MediaTypeUtil.detectVideoFormat(file.getPath());
        }
        return format;
    }


    /**
     * 打开常见问题页面
     *
     * @param activity
     * @param dialog
     * @param which
     */
    private static void openHelpPage(Activity activity, MaterialDialog dialog, DialogAction which) {
        // Goes through openWebPage, so the FAQ url also gets the locale and appType parameters.
        openWebPage(activity, VaultApi.faqUrl);
    }


    /**
     * 获取手机上剩余的存储空间的字节数
     *
     * @return
     */
    public static long getAvailableStorageSize() {
        // Available bytes are blocks times block size, measured on the primary external storage
        // volume. Both values are held as long before multiplying, so large volumes do not
        // overflow int. Example: 1,000,000 blocks of 4096 bytes give 4,096,000,000.
        StatFs fileStat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = fileStat.getBlockSize();
        long blocks = fileStat.getAvailableBlocks();
        return blocks * blockSize;
    }


    /**
     * 加载得到位图
     *
     * @param context
     * @param bitmapId
     * @return
     */
    public static Bitmap loadBitmapResource(Context context, int bitmapId) {
        // Returns null when the resource cannot be decoded as a bitmap, as BitmapFactory does.
        return BitmapFactory.decodeResource(context.getResources(), bitmapId);
    }


    /**
     * 获取局域网中的ip
     *
     * @param useIPv4
     * @return
     */
    public static String getLocalIpAddress(boolean useIPv4) {
        // Scans every interface and address, skipping loopback, and returns the first address of
        // the requested family; an address with no ':' counts as IPv4. IPv6 results lose any zone
        // suffix after '%' and are upper-cased. Any exception, or no match, returns "".
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }


    /**
     * 对手机号/邮箱地址进行处理
     *
     * @param value 手机号/邮箱地址
     * @return 处理后的邮箱/手机号
     */
    public static String maskPhoneNumber(String value) {
        // Masks only strings that pass isValidEmail or isPhoneNumber, keeping the first three and
        // last four characters with five asterisks between. An 11-digit number therefore keeps 3
        // leading and 4 trailing digits. Anything else is returned unchanged.
        if (isValidEmail(value) || isPhoneNumber(value)) {
            int length = value.length();
            String mask = "*****";
            // 前3位 + mask + 后4位
            return value.subSequence(0, 3) + mask + value.substring(length - 4, length);
        }
        return value;
    }


    /**
     * 取得当前应用程序默认的语言
     *
     * @return
     */
    public static String getLocaleString() {
        // Locale.toString form: language and country joined by '_', such as en_US. openWebPage,
        // attachRequestParams and isChineseLocale all rely on this form.
        return Locale.getDefault().toString();
    }

    /**
     * 通知uri发生了改变
     *
     * @param context
     * @param uri
     */
    public static void notifyUriChanged(Context context, Uri uri) {
        // A null context is ignored. Observers are notified with no observer excluded and without
        // requesting a network sync.
        if (context == null) {
            return;
        }
        context.getContentResolver().notifyChange(uri, null, false);
    }


    /**
     * 根据url信息来获取MimeType
     *
     * @param context
     * @param url
     * @return
     */
    public static String getMimeTypeFromUrl(Context context, String url) {
        // MimeTypeMap returns "" when the url has no extension it can recognise, and the lookup
        // then gives null. getDocumentFile passes this value to createFile.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());
    }


    /**
     * 选择其他应用打开视频
     *
     * @param activity
     * @param mediaFileInfo
     */
    public static void shareVideo(Activity activity, MediaFileInfo mediaFileInfo) {
        // A non-empty path is converted through getFileProviderUri, so the viewer gets a content
        // URI instead of a file path; otherwise the stored uri is used as is.
        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read it.
        Uri shareUri = null;
        if (!TextUtils.isEmpty(mediaFileInfo.getPath())) {
            shareUri = getFileProviderUri(activity, mediaFileInfo.getPath());
        } else {
            shareUri = mediaFileInfo.getUri();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(shareUri, "video/*");
        activity.startActivity(Intent.createChooser(intent, activity.getResources().getText(R.string.share_send_to)));
    }


    /**
     * 将参数拼接成key=value&key=value的形式，忽略值为空的参数
     *
     * @param params
     * @return
     */
    public static String buildQueryString(Map<String, String> params) {
        // Entries with an empty value are skipped, and each kept entry adds key=value&. A null
        // value is not skipped, because String.valueOf turns it into "null". Keys follow the map's
        // own iteration order. Example: {a=x, b="", c=1} gives "a=x&c=1", while a null map or
        // all-empty values give "".
        if (params == null) {
            return "";
        }
        String paramsStringCollection = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = String.valueOf(entry.getKey());
            String value = String.valueOf(entry.getValue());
            if (!value.equalsIgnoreCase("")) {
                paramsStringCollection += key + '=' + value + '&';
            }
        }
        // Each kept entry adds at least three characters ending in '&', so any non-empty result
        // ends in '&'. The length check only guards the cut.
        if (paramsStringCollection.length() > 1) {
            return paramsStringCollection.substring(0, paramsStringCollection.length() - 1);
        }
        return paramsStringCollection;
    }


    /**
     * 播放铃声
     *
     * @param context
     * @param sound
     */
    public static void playSound(Context context, int sound) {
        // The player is released on the main looper 1000 ms after it starts, whatever the clip
        // length, so any sound longer than a second is cut off at that point.
        final MediaPlayer mp = MediaPlayer.create(context, sound);
        mp.start();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mp.release();
            }
        }, 1000);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }


    public static void logMainThreadStack() {
        if (!isDebug()) {
            return;
        }
        // Collects the main thread's current stack frames, one per line, for logMessage. The
        // method returns at once unless isDebug is true.
        StackTraceElement stackElements[] = Looper.getMainLooper().getThread().getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        for (StackTraceElement stackElement : stackElements) {
            stringBuilder.append(stackElement.toString() + "\n");
        }
        logMessage("StackTrace", stringBuilder.toString());
    }


    /**
     * 是否处于debug模式
     *
     * @return true 为处于debug模式
     */
    public static boolean isDebug() {
        // Hard-coded to false, so every isDebug-gated path here (logAsync, logMainThreadStack,
        // logExceptionIfDebug) does nothing.
        return false;
    }

    /**
     * 返回[min, min + max)范围内的随机数
     *
     * @param min 最小值
     * @param max 随机范围的大小
     * @return 随机出来的数值
     */
    public static int randomInRange(int min, int max) {
        // The result lies in [min, min + max - 1]. max must be positive, or Random.nextInt throws
        // IllegalArgumentException. Example: min 5 and max 3 give 5, 6 or 7.
        Random random = new Random();
        return min + random.nextInt(max);
    }

    /**
     * 重新启动一个应用
     *
     * @param context
     */
    public static void restartApp(Context context) {
        // The launcher activity is started in a new, cleared task first. Only then are all tracked
        // activities finished and the process ended with System.exit(0), so the start request is
        // made before the process dies.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        try {
            ActivityStack.finishAll();
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * text only decides whether a path is made: empty text gives "". Otherwise the name is
     * System.nanoTime() inside the temp directory. If AppDirectories throws, the trace is printed
     * and "" is returned.
     */
    public static String createTempFilePath(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String path = "";
        try {
            path = AppDirectories.getTempDirectory() + File.separator + System.nanoTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        logMessage(logTag, String.format("dst path name %s", path));
        return path;
    }


    /**
     * 记录log日志，当前为空实现
     *
     * @param tag     log tag
     * @param message log信息
     */
    public static void logMessage(String tag, String message) {

    }

    /**
     * 只检查debug模式，不输出任何内容
     *
     * @param message log信息
     */
    public static void debugLog(String message) {
        isDebug();
    }

    /**
     * 把位图保存成文件
     *
     * @param filePath 文件保存位置
     * @param bitmap   要保存成文件的位图
     * @throws IOException
     */
    public static void saveBitmapAsJpeg(String filePath, Bitmap bitmap) throws IOException {
        // Writes a JPEG at quality 90. The finally block recycles the bitmap on success and on
        // failure, so the caller must not draw or reuse it afterwards. An IOException from opening
        // or closing the stream propagates after the recycle.
        try {
            FileOutputStream outputStream = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.close();
        } finally {
            if (bitmap != null)
                bitmap.recycle();
        }
    }


    /**
     * 构建出一个正常文件的文件名，需要连接后缀名
     *
     * @param hiddenFileInfo 隐藏文件信息
     * @return 构造出来的文件名
     */
    public static String buildHiddenFileName(HiddenFileInfo hiddenFileInfo) {
        // The name is System.nanoTime(), a dot, and the hidden file's format; a format of jpg
        // gives something like 123456789.jpg. Uniqueness depends on nanoTime differing between
        // calls.
        return System.nanoTime() + "." + hiddenFileInfo.getFormat();
    }


    /**
     * 扫描文件paths，并向系统广播通知
     *
     * @param context
     * @param paths
     */
    public static void scanMediaFiles(Context context, String[] paths) {
        // A null context or null paths do nothing. The content-URI change notice goes out before
        // the scan is queued. MediaScannerConnection scans asynchronously with the application
        // context and no callback, and any exception goes to CrashReport instead of being thrown.
        if (context == null) {
            return;
        }
        if (paths == null) {
            return;
        }
        try {
            notifyUriChanged(context, MediaUris.contentUri);
            MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * 获取自带的PhotoVault文件夹的文件路径，若该文件夹不存在，会先创建文件夹路径
     *
     * @param fileName
     * @return
     */
    public static String getPhotoVaultPath(String fileName) {
        // Side effect: creates the PhotoVault folder at the storage root when it is missing,
        // ignoring whether mkdirs succeeds. Only the path of the file is built; the file itself is
        // not created.
        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fileStoredTo = storagePath + File.separator + "PhotoVault";
        File file = new File(fileStoredTo);
        if (!file.exists()) {
            file.mkdirs();
        }
        return fileStoredTo + File.separator + fileName;
    }

    /**
     * 秒 -> 毫秒
     *
     * @param sec 时间单位秒
     * @return 时间单位为ms
     */
    public static int secondsToMillis(int sec) {
        // Plain int multiplication: any input above 2,147,483 seconds overflows int and wraps to a
        // wrong value.
        return sec * 1000;
    }


    /**
     * 输入String，输出经过哈希后的字符串
     *
     * @param text
     * @return
     */
    public static String saltedSha512Hex(String text) {
        // Null or empty text gives "" without hashing. Otherwise DigestUtil.saltedSha512 produces
        // the result, and a missing algorithm also yields "".
        if (text == null || text.equalsIgnoreCase("")) {
            return "";
        }
        try {
            return DigestUtil.saltedSha512(text);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 如果能打开url链接，则还打开，并返回是否可以打开该链接
     *
     * @param activity
     * @param url
     * @return 是否打开了url链接
     */
    public static boolean openUrlIfResolvable(Activity activity, String url) {
        // resolveActivity is checked first, so startActivity is only called when some app can
        // handle the url; false means no installed app handles it.
        Uri uri = Uri.parse(url);
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (searchIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(searchIntent);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Typed wrapper over attachRequestParams. The cast holds because that method returns the same
     * object it receives.
     */
    public static ApiRequest attachCommonParams(Context context, ApiRequest request) {
        return (ApiRequest) attachRequestParams(context, request);
    }


    /**
     * 发送本地广播
     *
     * @param context
     * @param localBroadcast
     */
    public static void sendLocalBroadcast(Context context, Intent localBroadcast) {
        // Delivered only within this process through LocalBroadcastManager, so receivers must
        // register with the same manager.
        LocalBroadcastManager.getInstance(context).sendBroadcast(localBroadcast);
    }


    /**
     * 取得手机当前的状态栏的高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; 0 is returned when the
        // identifier is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 发送本地广播
     *
     * @param context
     * @param intentAction
     */
    public static void sendLocalBroadcastAction(Context context, String intentAction) {
        // Sends an action-only broadcast with no extras, through the same local manager as
        // sendLocalBroadcast.
        Intent intent = new Intent(intentAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * 以timeSpan为date的时间格式化描述
     *
     * @param timeSpan
     * @param dateFormat 时间格式
     * @return
     */
    public static String formatDate(long timeSpan, String dateFormat) {
        // Formats the epoch milliseconds in the default time zone with Locale.CHINA. Localised
        // pattern parts such as month names therefore come out in Chinese, while numeric patterns
        // like dateFormatLong are unaffected.
        if (TextUtils.isEmpty(dateFormat) || TextUtils.isEmpty(timeSpan + "")) {
            return "";
        }
        Date date = new Date(timeSpan);
        return new SimpleDateFormat(dateFormat, Locale.CHINA).format(date);
    }


    /**
     * 返回客户端当前的版本
     *
     * @param context
     * @return
     */
    public static int getAppVersionCode(Context context) {
        // Returns 0 when the package lookup fails; otherwise it returns the int versionCode from
        // PackageInfo.
        int code = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return code;
    }

    /**
     * 发送带参数的广播
     *
     * @param context
     * @param intentAction
     * @param key
     * @param value
     */
    public static void sendBroadcastWithExtra(Context context, String intentAction, String key, String
            value) {
        // The extra is added only when both key and value are non-empty; otherwise the action is
        // sent bare.
        Intent intent = new Intent(intentAction);
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            intent.putExtra(key, value);
        }
        sendLocalBroadcast(context, intent);
    }


    /**
     * 分享文件给第三方应用程序
     *
     * @param activity
     * @param uri
     * @return
     */
    public static boolean shareFileUri(Context activity, Uri uri) {
        // Grant flags apply to an intent's data and ClipData URIs, so the uri is set as ClipData
        // as well as EXTRA_STREAM, and the read grant is put on both the send intent and the
        // chooser. Any exception is logged and returns false.
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setClipData(ClipData.newRawUri("backup", uri));
            Intent chooserIntent = Intent.createChooser(shareIntent, activity.getResources().
                    getString(R.string.share_send_to));
            chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, while an
            // Activity keeps the chooser in its own task.
            if (!(activity instanceof Activity)) {
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(chooserIntent);
            return true;
        } catch (Exception e) {
            Log.e("Helper", "shareFile failed", e);
            return false;
        }
    }


    /**
     * 获得带有请求参数的请求
     *
     * @param context
     * @param object
     * @return
     */
    public static Object attachRequestParams(Context context, Object object) {
        // Objects that are not an ApiRequest pass through untouched. For requests, app type,
        // version, a millisecond nonce, locale and device id are set on every call. Session key
        // and uid are set only when UserHelper reports a logged-in user, with
        // UserHelper.getUserInfo read once for each field.
        if (object instanceof ApiRequest) {
            ApiRequest request = (ApiRequest) object;
            request.setAppType(10002);
            request.setAppVersion(213001);
            request.setNonce(System.currentTimeMillis());
            request.setLocale(getLocaleString());
            request.setDeviceId( DeviceIdProvider.INSTANCE.getDeviceId());
            if (UserHelper.isLoggedIn(context)) {
                request.setSessionKey(UserHelper.getUserInfo(context).getSessionKey());
                request.setUid(UserHelper.getUserInfo(context).getUid());
            }
            // generateSign is called only after every setter above has run; a field set below this
            // call, or set later by the caller, comes after signing.
            request.generateSign();
        }
        return object;
    }


    /**
     * 计算图片解码时的采样率
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        // options must already hold outWidth and outHeight from an inJustDecodeBounds pass, as in
        // compressImage. An image that fits both bounds is not downsampled. Otherwise each ratio
        // is rounded and the larger one wins: 4000x3000 against 1000x1000 gives max(round(3.0),
        // round(4.0)) = 4. BitmapFactory rounds inSampleSize down to a power of two.
        if (height <= reqHeight && width <= reqWidth) {
            return 1;
        }

        return Math.max(Math.round((float) height / reqHeight), Math.round((float) width / reqWidth));
    }


    /**
     * 将日期字符串转换位Long
     *
     * @param inVal
     * @param sourceFormat 日期字符串的格式，如"yyyy年-MM月-dd日"
     * @return
     */
    public static long parseDateToMillis(String inVal, String sourceFormat) {
        // A parse failure leaves the result at the current time. sourceFormat is read with the
        // default locale and time zone.
        long result = System.currentTimeMillis();
        if (TextUtils.isEmpty(inVal) || TextUtils.isEmpty(sourceFormat)) {
            return 1;
        }
        DateFormat df = new SimpleDateFormat(sourceFormat);
        try {
            result = df.parse(inVal).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 发送带有多个参数的广播
     *
     * @param context
     * @param intentAction
     * @param params
     */
    public static void sendBroadcastWithExtras(Context context, String intentAction,
                                               Map<String, String> params) {
        // Each map entry becomes a String extra; a null map sends the bare action.
        Intent intent = new Intent(intentAction);
        if (params != null) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                intent.putExtra(next.getKey(), next.getValue());
            }
        }
        sendLocalBroadcast(context, intent);
    }

    /**
     * 仅在首次调用时记录标记并初始化SDK
     *
     * @param context
     */
    public static void initAppOnce(Context context) {
        // The agreed flag is stored before SdkInitializer.init runs, so later calls return early
        // and the SDK is initialised once while the stored flag stays set.
        boolean hasAgreed = AgreementPrefs.hasAgreed(context.getApplicationContext());
        if (hasAgreed) {
            return;
        }
        AgreementPrefs.setAgreed(true, context.getApplicationContext());
        SdkInitializer.init(SneakerApplication.getInstance());
    }


    /**
     * 生成去掉'-'的UUID字符串
     * UUID ( Universally Unique Identifier,通用唯一识别码)
     *
     * @return
     */
    public static String generateUuid() {
        // Returns UUID.randomUUID text without hyphens: 32 lowercase hex characters.
        String uuid = null;
        try {
            uuid = UUID.randomUUID().toString().replace("-", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }


    public static void setStatusBarColor(Activity activity, int color) {
        // Applies a solid status bar colour by passing drawUnderBar false to applyStatusBarStyle.
        applyStatusBarStyle(activity, color, false);
    }


    public static void logAsync(final String message) {
        if (!isDebug()) {
            return;
        }
        // In debug only, the file append runs on AsyncTask's serial executor, keeping disk I/O off
        // the caller's thread.
        AsyncTask.execute(() -> writeLogToFile(message));
    }


    public static Uri getFileProviderUri(Context context, String path) {
        // The authority is the package name plus ".provider" and must match the FileProvider
        // declared in the manifest. A path outside the provider's configured roots makes
        // getUriForFile throw IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
                new File(path));
    }


    public static void applyStatusBarStyle(Activity activity, int color, boolean drawUnderBar) {
        if (activity != null) {
            Window window = activity.getWindow();
            // All three layout flags are cleared first so an earlier style does not linger. Then
            // either a solid colour is applied, which needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, or
            // FLAG_LAYOUT_NO_LIMITS lets content draw under the system bars.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (!drawUnderBar) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }


    public static String formatFileSize(long fileSize) {
        // Each branch picks the largest binary unit the size reaches and divides by 1024 raised to
        // that unit's power; formatDecimal then keeps up to two decimals. Example: 1536 gives
        // 1.5K, 1048576 gives 1M, and 500 gives 500B. Negative sizes fall into the B branch.
        if (fileSize < 1024) {
            return formatDecimal(fileSize) + "B";
        } else if (fileSize < 1048576) {
            return formatDecimal(fileSize / 1024D) + "K";
        } else if (fileSize < 1073741824) {
            return formatDecimal(fileSize / 1048576D) + "M";
        } else if (fileSize < 1099511627776L) {
            return formatDecimal(fileSize / 1073741824D) + "G";
        } else if (fileSize < 1125899906842624L) {
            return formatDecimal(fileSize / 1099511627776D) + "T";
        } else if (fileSize < 1152921504606846976L) {
            return formatDecimal(fileSize / 1125899906842624D) + "P";
        } else {
            return formatDecimal(fileSize / 1152921504606846976D) + "E";
        }
    }


    /*
     * 对数字格式化
     */
    public static String formatDecimal(double number) {
        // Pattern #.## keeps at most two decimals and drops trailing zeros, using DecimalFormat's
        // default half-even rounding: 2.0 gives "2" and 1.236 gives "1.24". The decimal separator
        // follows the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        return decimalFormat.format(number);
    }


    /**
     * 获取应用的版本名
     *
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
        // Returns "Unknown" when the package lookup fails; otherwise it returns the manifest
        // versionName.
        String versionName = "Unknown";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionName;
    }


    public static boolean shareFilePath(Context context, String filePath) {
        // Wraps the path in a FileProvider content URI before sharing, so the path must lie under
        // a configured provider root.
        return shareFileUri(context, getFileProviderUri(context, filePath));
    }


    /**
     * 设置屏幕的亮度
     *
     * @param activity
     * @param brightness
     */
    public static void setWindowBrightness(Activity activity, int brightness) {
        // -1 restores the system brightness. Any other value is mapped from the 0-255 range to
        // 0-1, and values at or below 0 are raised to 1, so 0 is never applied. Example: 128 gives
        // 128 / 255 ≈ 0.502.
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (brightness <= 0) {
                brightness = 1;
            }
            lp.screenBrightness = (float) brightness / 255;
        }
        window.setAttributes(lp);
    }


    /**
     * 将数值除以100并保留一位小数
     *
     * @param value
     * @return
     */
    public static String formatPrice(int value) {
        // Divides by 100 exactly, then rounds to one decimal with HALF_UP. Example: 1999 gives
        // 19.99 and then 20.0, while 150 gives 1.5.
        BigDecimal price = new BigDecimal(value);
        BigDecimal result = price.divide(new BigDecimal(100)).setScale(1, RoundingMode.HALF_UP);
        return String.valueOf(result);
    }


    public static void shareText(Activity activity, String subject, String text) {
        // The chooser goes through addExcludeComponents, so activities from the fixed package
        // names listed there are left out of the list.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(addExcludeComponents(activity, Intent.createChooser
                (sendIntent, activity.getString(R.string.share_send_to)), sendIntent));
    }


    public static boolean hasPersistentPermission(Context context, Uri uri) {
        return DocumentPermissionUtil.isUriAllowed(context, uri);
    }

    private static String guessCharset(CharSequence contents) {
        // The first character above 0xFF selects UTF-8; returning null leaves ZXing on its default
        // encoding.
        for (int i = 0; i < contents.length(); ++i) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    public static void showDeleteDbDialog(final Activity activity) {
        // The restart button calls restartApp, and the other button has no callback.
        // showDialogWithCancel sets cancelable(false), so only a button closes it. The analytics
        // event fires when the dialog is shown, not when a button is pressed.
        showDialogWithCancel(activity, activity.getString(R.string.db_del_title), activity.getString(R.string.db_del_hint),
                activity.getString(R.string.re_start), activity.getString(R.string.not_re_start),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction
                            which) {
                        restartApp(activity);
                    }
                }, null);
        AnalyticsUtil.onEvent("db_deleted", activity);
    }

    public static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        try {
            // Copies in 8 KiB chunks until read returns -1. Both streams are closed on every path,
            // output first, and the nested finally still closes the input when closing the output
            // throws.
            byte[] buffer = new byte[8 * 1024];
            while (true) {
                int len = in.read(buffer);
                if (len == -1) {
                    break;
                }
                out.write(buffer, 0, len);
            }
        } finally {
            try {
                out.close();
            } finally {
                in.close();
            }
        }
    }

    /**
     * 显示toast消息框
     *
     * @param context
     * @param object
     */
    public static void showToastObject(Context context, Object object) {
        // An ApiResult shows its data field and a String shows itself; any other type, including
        // null, shows nothing.
        if (object instanceof ApiResult) {
            ApiResult apiResult = (ApiResult) object;
            String data = apiResult.getData();
            showToast(context, data);
        } else if (object instanceof String) {
            String msg = (String) object;
            showToast(context, msg);
        }
    }

    /**
     * 显示(带icon的对话框)
     *
     * @param context
     * @param message
     * @param okMessage
     * @param cancelMessage
     * @param resId
     * @param leftClickListener
     * @param rightClickListener
     */
    public static void showIconDialog(Activity context, int message, int okMessage, int cancelMessage,
                                      int resId, MaterialDialog.SingleButtonCallback leftClickListener,
                                      MaterialDialog.SingleButtonCallback rightClickListener) {
        // A zero okMessage or cancelMessage leaves that button out. Exceptions while inflating or
        // showing are printed and sent to CrashReport instead of being thrown.
        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(
                    context);
            View v = View.inflate(context, R.layout.dialog_text_with_icon,
                    null);
            TextView content = v.findViewById(R.id.tv_content);
            content.setText(message);
            ImageView icon = v.findViewById(R.id.iv_icon);
            icon.setImageResource(resId);
            builder.customView(v, false);
            if (okMessage != 0) {
                builder.positiveText(okMessage).
                        onPositive(leftClickListener);
            }
            if (cancelMessage != 0) {
                builder.negativeText(cancelMessage)
                        .negativeColor(context.getResources().getColor(R.color.black_transparent_50_percent))
                        .onNegative(rightClickListener);
            }
            builder.build().show();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }

    }

    /**
     * 创建二维码图片
     *
     * @param contents
     * @param width
     * @param height
     * @return
     */
    public static Bitmap createQrCodeBitmap(String contents, int width, int height) {

        // Returns null for null contents or when ZXing cannot encode them. Otherwise it returns a
        // black-on-white ARGB_8888 bitmap the size of the encoded matrix.
        if (contents == null) {
            return null;
        }
        // 内容中含有超出ISO-8859-1范围的字符时使用UTF-8编码
        String charset = guessCharset(contents);
        Map<EncodeHintType, String> hints = null;
        if (charset != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, charset);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (IllegalArgumentException | WriterException e) {
            // Unsupported format
            return null;
        }
        int matrixWidth = result.getWidth();
        int matrixHeight = result.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                // Pixels are stored row by row at y * matrixWidth + x, black where result.get(x, y)
                // is true and white otherwise. setPixels uses matrixWidth as the stride to match
                // this layout.
                pixels[offset + x] = result.get(x, y) ?
                        Color.BLACK : Color.WHITE;

            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }

    /**
     * 是否已获得外置存储的访问权限
     *
     * @param context
     * @return 是否可以开放读写
     */
    public static boolean isExternalStorageAccessible(Context context) {
        // Ignores the context and defers to DocumentPermissionUtil.isPermissionGranted.
        return DocumentPermissionUtil.isPermissionGranted();
    }

    /**
     * 展示带icon的对话框
     *
     * @param context
     * @param message
     * @param okMessage
     * @param resId
     * @param listener
     */
    public static void showIconDialogSimple(Activity context, int message, int okMessage, int resId,
                                            MaterialDialog.SingleButtonCallback listener) {


        // Passes 0 as the cancel text, so showIconDialog shows only the positive button.
        showIconDialog(context, message, okMessage, 0, resId, listener, null);
    }

    /**
     * 创建文档Document
     *
     * @param context
     * @param path
     * @return
     */
    public static DocumentFile getDocumentFile(Context context, String path) {
        // Walks each persisted tree permission that DocumentPermissionUtil accepts and resolves
        // path inside it. The path is split on '/' and segments from index 3 onward are followed.
        // For "/storage/VOLUME/DCIM/a.jpg" the parts are "", storage, VOLUME, DCIM and a.jpg, so
        // DCIM is looked up in the tree root and a.jpg inside DCIM.
        if (!isExternalStorageAccessible(context)) {
            return null;
        }
        List<UriPermission> allPermission = context.getContentResolver().getPersistedUriPermissions();

        for (UriPermission permission : allPermission) {
            if (!DocumentPermissionUtil.isPermissionAllowed(permission)) {
                continue;
            }
            DocumentFile root = DocumentFile.fromTreeUri(context, permission.getUri());
            DocumentFile file = null;
            String[] split = path.split("\\/");
            int lenSplit = split.length;
            for (int i = 3; i < lenSplit; i++) {
                if (root != null) {
                    if (i == lenSplit - 1) {
                        // file
                        file = root.findFile(split[i]);
                        // Missing folders are created along the way, and a missing last segment is
                        // created as a file whose MIME type comes from getMimeTypeFromUrl on the
                        // full path.
                        if (file == null) {
                            file = root.createFile(getMimeTypeFromUrl(context, path), split[i]);
                        }
                        return file;
                    } else {
                        // folder
                        DocumentFile directory = root.findFile(split[i]);
                        if (directory == null || !directory.exists()) {
                            directory = root.createDirectory(split[i]);
                        }
                        root = directory;
                    }
                }
            }
            // Only the first accepted permission is walked; a walk that ends without reaching the
            // last segment returns null here instead of trying later permissions.
            return null;
        }
        return null;
    }

    /**
     * 是否具备sdcard读写权限
     *
     * @param context
     * @return 是否具备
     */
    public static boolean hasStoragePermission(Context context) {
        // Both READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE must be granted; either one alone
        // gives false.
        boolean hasRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean hasWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return hasRead && hasWrite;
    }

    /**
     * 显示有确定按钮 的对话框
     *
     * @param context
     * @param titleId
     * @param contentId
     * @param onOkListener
     */
    public static void showMessageDialog(final Activity context, int titleId, int contentId, MaterialDialog.SingleButtonCallback onOkListener) {

        // Single-button dialog using the get_it text, with black content text applied before
        // build.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(
                context);
        builder.title(titleId)
                .content(contentId)
                .positiveText(R.string.get_it)
                .onPositive(onOkListener);
        builder.contentColor(context.getResources().getColor(R.color.black));
        builder.build().show();
    }

    public static boolean ensureDirectory(String destDir) {
        // exists() is true for a plain file too, so an existing file at destDir also gives true;
        // otherwise the result is what mkdirs reports.
        File file = new File(destDir);
        boolean ret = true;
        if (!file.exists()) {
            ret = file.mkdirs();
        }

        return ret;
    }

    public static boolean hasStorageAccess(Context context) {
        // Under scoped storage, access is reported as granted without consulting the runtime
        // permissions. Otherwise both permissions checked by hasStoragePermission are required.
        if (isScopedStorage()) {
            return true;
        }
        return hasStoragePermission(context);
    }

    /**
     * 展示弹出框
     *
     * @param context
     * @param title
     * @param content
     * @param onOkListener
     */
    public static void showNoticeDialog(Activity context, String title, String content, MaterialDialog.SingleButtonCallback onOkListener) {
        // Returns without showing anything when the activity is null, finishing or destroyed, so
        // no window is attached to a dead activity.
        if (!isActivityAlive(context)) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(
                context);
        builder.title(title)
                .content(content)
                .positiveText(R.string.get_it)
                .onPositive(onOkListener);
        builder.contentColor(context.getResources().getColor(R.color.black));

        builder.build().show();
    }


    public static File compressImage(Context context, String strSrcPath, String strDstPath, int widthMax, int heightMax) {
        // Makes two decode passes. The first, with inJustDecodeBounds, only fills outWidth and
        // outHeight, which calculateInSampleSize turns into a sample size for the second, real
        // decode. The JPEG at quality 90 goes to strDstPath, and outFile is returned even when
        // writing failed, so its contents are the only sign of success.
        File inFile = new File(strSrcPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inFile.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, widthMax, heightMax);
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(inFile.getAbsolutePath(), options);

        File outFile = new File(strDstPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFile);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                // The decoded bitmap is recycled here on every path and is never handed back. A
                // source that is no image decodes to null.
                if (bm != null) bm.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return outFile;
    }


    public static void hideKeyboard(Activity activity, View view) {
        // A null view is ignored. The view's window token tells the input manager which window's
        // keyboard to hide.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)
                activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 展示自定义对话框
     *
     * @param context
     * @param title
     * @param content
     * @param okText
     * @param okColor
     * @param cancelText
     * @param cancelColor
     * @param imageId
     * @param onOkListener
     * @param onCancelListener
     */
    public static void showCustomDialog(Activity context, int title, int content, int okText,
                                        int okColor, int cancelText, int cancelColor, int imageId,
                                        MaterialDialog.SingleButtonCallback onOkListener, MaterialDialog.SingleButtonCallback onCancelListener) {
        // Built with cancelable(false), so only its buttons close it. A zero text id omits that
        // button. A zero okColor keeps the default positive colour, while a zero cancelColor falls
        // back to black_transparent_50_percent. Exceptions go to CrashReport.
        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            View v = View.inflate(context, R.layout.dialog_icon_with_title, null);
            TextView textTitle = v.findViewById(R.id.tv_title);
            textTitle.setText(title);
            TextView textContent = v.findViewById(R.id.tv_content);
            textContent.setText(content);
            ImageView icon = v.findViewById(R.id.iv_icon);
            icon.setImageResource(imageId);
            builder.customView(v, false);

            builder.cancelable(false);
            if (okText != 0) {
                builder.positiveText(okText).
                        onPositive(onOkListener);
            }
            if (okColor != 0) {
                builder.positiveColor(context.getResources().getColor(okColor));
            }

            if (cancelText != 0) {
                builder.negativeText(cancelText).
                        onNegative(onCancelListener);
            }
            if (cancelColor != 0) {
                builder.negativeColor(context.getResources().getColor(cancelColor));
            } else {
                builder.negativeColor(context.getResources().getColor(R.color.black_transparent_50_percent));
            }
            builder.build().show();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }

    }


    /**
     * 当前网络是否为LTE网络
     *
     * @param context
     * @return
     */
    public static boolean isLteNetwork(Context context) {
        // context must be non-null, because getActiveNetworkInfo dereferences it.
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        // The subtype is compared with TelephonyManager.NETWORK_TYPE_LTE, so Wi-Fi and other
        // network types read as false.
        return activeNetworkInfo != null
                && activeNetworkInfo.isAvailable()
                && TelephonyManager.NETWORK_TYPE_LTE == activeNetworkInfo.getSubtype();
    }


    public static void showConfirmDialog(final Activity context, int titleId, int contentId,
                                         MaterialDialog.SingleButtonCallback onOkListener) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(
                context);
        // Has two buttons, cancel and confirm; only confirm gets a callback.
        builder.title(titleId)
                .content(contentId)
                .negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .onPositive(onOkListener);
        builder.contentColor(context.getResources().getColor(R.color.black));

        builder.build().show();
    }

    /**
     * Shows the fragment in the activity's fragment_container, in place of the one there.
     */
    public static void showFragment(androidx.fragment.app.FragmentActivity activity, androidx.fragment.app.Fragment fragment, String tag) {
        // commitAllowingStateLoss lets the replace run even after onSaveInstanceState, where
        // commit would throw IllegalStateException. The change can be lost if the activity is
        // later restored from that saved state.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(com.zenvaro.terence.sneaker.R.id.fragment_container, fragment, tag)
                .commitAllowingStateLoss();
    }

    /**
     * Back goes to the previous fragment, or closes the activity when there is none.
     */
    public static void handleBackPressed(androidx.fragment.app.FragmentActivity activity) {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }

    /**
     * Whether the user chose to hide the count badges (setting "badge_hidden", off by default).
     */
    public static boolean isBadgeHidden(Context context) {
        return PreferenceStore.getInstance().getBoolean("badge_hidden", false);
    }

    /**
     * Leaves the app's task out of the recent-apps screen.
     */
    public static void hideInRecents(Activity activity) {
        // Marks every task this app owns, not only the current one; a missing ActivityManager is
        // ignored.
        android.app.ActivityManager am = (android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return;
        for (android.app.ActivityManager.AppTask task : am.getAppTasks()) {
            task.setExcludeFromRecents(true);
        }
    }

    /**
     * activity 是否存活
     *
     * @param context
     * @return
     */
    public static boolean isActivityAlive(Activity context) {
        // A null activity is not alive. If the state checks throw, the activity is assumed alive,
        // so callers go on and show their UI.
        if (context != null) {
            try {
                return (!context.isFinishing() && !context.isDestroyed());
            } catch (Throwable tr) {
                tr.printStackTrace();
                return true;
            }
        }
        return false;
    }

    /**
     * 展示带有title的确认对话框
     *
     * @param context
     * @param titleId
     * @param content
     * @param okMessage
     * @param cancelMessage
     * @param leftClickListener
     * @param rightClickListener
     */
    public static void showConfirmDialogWithTitle(final Activity context, int titleId, String
            content, int okMessage, int cancelMessage, MaterialDialog.SingleButtonCallback leftClickListener,
                                                  MaterialDialog.SingleButtonCallback rightClickListener) {

        // The content is a plain string, while the title and button texts are resource ids. The
        // negative button is greyed with black_transparent_50_percent.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(
                context);
        builder.title(titleId)
                .content(content)
                .positiveText(okMessage)
                .negativeText(cancelMessage)
                .onPositive(leftClickListener).negativeColor(context.getResources().getColor(R.color.black_transparent_50_percent))
                .onNegative(rightClickListener);
        builder.contentColor(context.getResources().getColor(R.color.black));

        builder.build().show();
    }


    /**
     * 删除目标文件
     *
     * @param context
     * @param path
     * @return
     */
    public static boolean deleteDocumentFile(Context context, String path) {
        // Tries each persisted tree permission in turn, following path segments from index 3 as
        // getDocumentFile does but never creating anything. Trees where a segment is missing are
        // skipped, and the first tree where every segment is found decides the result through
        // DocumentFile.delete.
        if (!isExternalStorageAccessible(context)) {
            return false;
        }
        List<UriPermission> allPermission = context.getContentResolver().getPersistedUriPermissions();

        for (UriPermission permission : allPermission) {
            DocumentFile file = DocumentFile.fromTreeUri(context, permission.getUri());
            String[] split = path.split("\\/");
            int lenSplit = split.length;
            for (int i = 3; i < lenSplit; i++) {
                if (file != null) {
                    file = file.findFile(split[i]);
                }
            }
            if (file == null) {
                continue;
            }

            return file.delete();
        }
        return false;
    }

    /**
     * 支付宝是否已经安装
     *
     * @param context
     * @return
     */
    public static boolean isAlipayInstalled(Context context) {
        // Checks whether any installed activity handles the fixed scheme URI; nothing is launched.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 展示带有取消的简单对话框
     *
     * @param context
     * @param titleId
     * @param content
     * @param onOkListener
     */
    public static void showSimpleDialog(final Activity context, int titleId, String content, MaterialDialog.SingleButtonCallback onOkListener) {
        // Cancel and confirm buttons, with a callback only on confirm and a string for the
        // content.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(
                context);
        builder.title(titleId)
                .content(content)
                .negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .onPositive(onOkListener);
        builder.contentColor(context.getResources().getColor(R.color.black));

        builder.build().show();
    }

    public static boolean deleteUri(Uri itemUri) {
        // Only the URI's path component is used and the scheme and authority are ignored, so the
        // path is handled as a plain file path.
        File file = new File(itemUri.getPath());
        return deleteFileRecursive(file);
    }

    /**
     * 是否处于分区存储模式(Android 11及以上且未使用旧版存储)
     *
     * @return true为分区存储
     */
    public static boolean isScopedStorage() {
        // The SDK check comes first, so isExternalStorageLegacy is never called below API 30. From
        // API 30 the result is true unless the app runs with legacy external storage.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy();
    }


    public static void showInfoDialog(final Activity context, String title, String content, MaterialDialog.SingleButtonCallback onOkListener) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(
                context);
        builder.title(title)
                .content(content)
                .negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .onPositive(onOkListener);
        builder.contentColor(context.getResources().getColor(R.color.black));

        builder.build().show();
    }

    /** Receives the folder the user agreed to export into. */
    public interface ExportCallback {
        /**
         * target is the export folder computed before the dialog; confirmed is passed as true from
         * the positive button.
         */
        void onExport(String target, boolean confirmed);
    }

    /**
     * Asks before exporting an album's files into the folder folderName under the pictures folder
     * of srcRoot.
     */
    public static void showExportDialog(Activity context, String srcRoot, String dirName, String folderName, ExportCallback callback) {
        // The export target is computed once, before the dialog. The same string appears in the
        // dialog text and is passed to callback.onExport when confirm is pressed; cancel calls
        // nothing.
        String target = storage.StoragePaths.INSTANCE.exportTarget(srcRoot, folderName);
        new MaterialDialog.Builder(context)
                .title(dirName)
                .content(context.getString(R.string.dir_detail_export_to, target))
                .negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .onPositive((dialog, which) -> callback.onExport(target, true))
                .build()
                .show();
    }

    public static void startActivity(Activity activity, Class activityClass) {
        // A null activity is ignored. No flags or extras are added, so the caller must pass an
        // Activity, which needs no NEW_TASK flag.
        if (activity != null) {
            activity.startActivity(new Intent(activity, activityClass));
        }
    }

    /**
     * 递归删除文件
     *
     * @param file 目标文件
     * @return 是否删除
     */
    public static boolean deleteFileRecursive(File file) {
        // Children are deleted first because File.delete fails on a non-empty folder. Their
        // results are ignored, and the folder's own delete decides the return value.
        if (!fileExists(file)) {
            return false;
        }
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    deleteFileRecursive(new File(file, child));
                }
            }
            return file.delete();
        } else {
            try {
                boolean delete = file.delete();
                // When a plain delete fails, deleteDocumentFile is tried with the application
                // instance, going through the persisted tree permissions instead of direct file
                // access.
                if (!delete) {
                    return deleteDocumentFile(SneakerApplication.getInstance(), file.getAbsolutePath());
                }
                return delete;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 目标文件是否存在
     *
     * @param file 目标文件
     * @return 是否存在
     */
    public static boolean fileExists(File file) {
        if (file == null) {
            return false;
        }

        // Tries the file as given, then its absolute form, which resolves a relative path against
        // the process working directory.
        if (file.exists()) {
            return true;
        } else {
            file.getAbsoluteFile();
            return file.getAbsoluteFile().exists();
        }
    }

    /**
     * 目标pinCode的长度是否为4位或6位
     *
     * @param pinCode pinCode
     * @return true 为正确
     */
    public static boolean isPinCodeValid(String pinCode) {
        // Only the length is checked: 4 or 6 characters of any kind pass.
        if (TextUtils.isEmpty(pinCode)) {
            return false;
        }

        if (pinCode.length() == 4 || pinCode.length() == 6) {
            return true;
        }

        return false;
    }


    /**
     * 展示带有取消按钮的对话框
     *
     * @param context
     * @param title
     * @param content
     * @param leftClickListener
     * @param rightClickListener
     */
    public static void showOkCancelDialog(final Activity context, String title, String content,
                                          MaterialDialog.SingleButtonCallback leftClickListener, MaterialDialog.SingleButtonCallback rightClickListener) {

        // Confirm carries leftClickListener and cancel carries rightClickListener; the cancel
        // button is greyed.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(
                context);
        builder.title(title)
                .content(content)
                .negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .onPositive(leftClickListener).negativeColor(context.getResources().getColor(R.color.black_transparent_50_percent))
                .onNegative(rightClickListener);
        builder.contentColor(context.getResources().getColor(R.color.black));

        builder.build().show();
    }

    public static boolean deleteFileByPath(String itemPath) {
        // Turns a path string into a File for deleteFileRecursive, including its document-tree
        // fallback.
        File file = new File(itemPath);
        return deleteFileRecursive(file);
    }

    /**
     * 判断content是否是合法的手机号
     *
     * @param content
     * @return
     */
    public static boolean isPhoneNumber(String content) {
        // '-' and '+' are removed anywhere and outer spaces are trimmed; the rest must be '1'
        // followed by exactly 10 digits. A leading '+' and dashes therefore still allow a match,
        // while a two-digit country code in front makes 13 digits and fails.
        if (!TextUtils.isEmpty(content)) {
            content = content.replace("-", "").replace("+", "").trim();
        }
        String regex = "^(1)\\d{10}$";
        Pattern p = Pattern.compile(regex);
        return p.matcher(content).matches();
    }

    public static void handleCopyError(final Activity activity, CopyInfo copyInfo) {
        // Code 1000 asks for SD card authorisation and opens the permission screen on confirm.
        // Code 1001 shows a notice naming the source file. Any other code is reported through
        // reportLog with buildCopyErrorInfo and shown with a button that opens the FAQ page.
        if (1000 == copyInfo.getCode()) {
            AnalyticsUtil.onEvent("need_uri_permission", null);
            showConfirmDialogWithTitle(activity,
                    R.string.need_your_auth, activity.getString(R.string.write_sdcard_hint),
                    R.string.authorize, R.string.cancel,
                    (dialog, which) -> {
                        openSdCardPermissionPage(activity, dialog, which);
                    },
                    null);
        } else if (1001 == copyInfo.getCode()) { //文件不可写
            AnalyticsUtil.onEvent("file_cannot_write", null);
            showNoticeDialog(activity, activity.getString(R.string.important_note),
                    activity.getString(R.string.file_cannot_write, getFileName
                            (copyInfo.getSrcPath())),
                    null);
        } else {
            reportLog(activity, buildCopyErrorInfo(activity, copyInfo));
            MaterialDialog.Builder builder = new MaterialDialog.Builder(
                    activity);
            builder.title(
                    activity.getString(R.string.hint)).content(copyInfo.getMsg(activity))
                    .negativeText(R.string.get_it)
                    .positiveText(R.string.view_faq)
                    .onPositive((dialog, which) -> openHelpPage(activity, dialog, which));
            builder.contentColor(activity.getResources().getColor(R.color.black));

            builder.build().show();
        }

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param dpValue dpValue
     * @return dpValue对应的像素值
     */
    public static int dpToPx(Context context, float dpValue) {
        // applyDimension multiplies by the display density and the cast truncates: 1.5 dp at
        // density 3.0 gives 4.5, returned as 4.
        final float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());

        return (int) dp;
    }

    /**
     * 是否是中文语言环境
     *
     * @return true为中文环境
     */
    public static boolean isChineseLocale() {
        // Matches "zh" anywhere in the Locale.toString form, so zh_CN and zh_TW both count.
        String locale = getLocaleString();
        return locale.contains("zh");
    }

    /**
     * 展示提示框
     *
     * @param context
     * @param content
     */
    public static void showSnackbar(Context context, View anchorView, String content) {

        if (context == null) {
            return;
        }
        // Shown only when called on the main thread; calls from other threads are dropped
        // silently, not posted.
        if (Looper.myLooper() == context.getMainLooper()) {
            Snackbar.make(anchorView, content, Snackbar.LENGTH_LONG).show();
        }
    }


    public static Intent addExcludeComponents(Activity activity, Intent chooserIntent, Intent
            targetIntent) {
        try {
            List<ComponentName> components;
            components = new ArrayList<>();
            // Lists every activity that can take targetIntent and collects those whose lower-cased
            // package name contains one of the fixed package strings. These go into
            // EXTRA_EXCLUDE_COMPONENTS, so the chooser hides them. If anything throws, the
            // exception is reported and the chooser is returned, without the exclusion extra when
            // the failure came before putExtra.
            PackageManager pm = activity.getPackageManager();
            List<ResolveInfo> infos = pm.queryIntentActivities(targetIntent, 0);
            for (ResolveInfo info : infos) {
                String pkgName = info.activityInfo.packageName;
                if (TextUtils.isEmpty(pkgName)) {
                    continue;
                }
                if (pkgName.toLowerCase().contains("com.zenvaro.terence.sneaker")
                        || pkgName.toLowerCase().contains("com.sneakergif.secretgallery")
                        || pkgName.toLowerCase().contains("com.sneakergif.secretgallery2")) {
                    ComponentName target = new ComponentName(pkgName, info.activityInfo.name);

                    components.add(target);
                    logMessage(logTag, "target=" + info.activityInfo.name);
                }
            }

            chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, components.toArray(new ComponentName[0]));
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionReporter.reportException(e);
        }

        return chooserIntent;
    }


    public static void showToastResId(Context context, int resid) {

        // Resolves the string resource, then shows it through showToast, which applies the same
        // main-thread rule.
        String msg = context.getString(resid);

        showToast(context, msg);
    }


    /**
     * 判断看是否是合法的邮箱地址
     *
     * @param email 邮箱地址
     * @return true 为合法地址
     */
    public static boolean isEmailAddress(String email) {
        // Uses the platform Patterns.EMAIL_ADDRESS instead of the pattern in isValidEmail, so the
        // two methods can disagree on the same input.
        if (email == null || email.equalsIgnoreCase("")) {
            return false;
        } else {
            Pattern pattern = Patterns.EMAIL_ADDRESS;
            return pattern.matcher(email).matches();
        }
    }

    /**
     * 展示toast
     *
     * @param context 当前toast的context
     * @param message 文本内容toast
     */
    public static void showToast(Context context, String message) {
        if (context == null) {
            return;
        }

        // Runs only on the main looper; calls from other threads do nothing. The Toast uses the
        // application context while its custom layout is inflated with the given context, then
        // shows centred with long duration.
        if (Looper.myLooper() == context.getMainLooper()) {
            Toast toast = new Toast(context.getApplicationContext());
            LayoutInflater inflater = LayoutInflater.from(context);
            View inflate = inflater.inflate(R.layout.layout_custom_toast, null);
            TextView tv = inflate.findViewById(R.id.tv_message);
            tv.setText(message);
            toast.setView(inflate);

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * 获取当前手机端中活动的NetworkInfo
     *
     * @param context
     * @return
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // Returns the NetworkInfo of the default network, or null when no network is active.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isListEmpty(List listToCheck) {
        // Null and empty lists both count as empty.
        return listToCheck == null || listToCheck.isEmpty();
    }

    /**
     * 展示具备取消功能的对话框
     *
     * @param context
     * @param title
     * @param content
     * @param okMessage
     * @param cancelMessage
     * @param leftClickListener
     * @param rightClickListener
     */
    public static void showDialogWithCancel(final Activity context, String title, String
            content, String okMessage, String cancelMessage, MaterialDialog.SingleButtonCallback leftClickListener,
                                            MaterialDialog.SingleButtonCallback rightClickListener) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(
                context);
        // cancelable(false) means back presses and outside taps do not close it, so one of the two
        // buttons must be pressed; cancel is greyed with black_transparent_50_percent.
        builder.title(title)
                .content(content)
                .negativeText(cancelMessage)
                .positiveText(okMessage)
                .onPositive(leftClickListener)
                .cancelable(false)
                .negativeColor(context.getResources().getColor(R.color.black_transparent_50_percent))
                .onNegative(rightClickListener);
        builder.contentColor(context.getResources().getColor(R.color.black));

        builder.build().show();
    }

    /**
     * 获取本app的app name
     *
     * @param context
     * @return
     */
    public static String getAppName(Context context) {
        // The label comes from the manifest's application label, resolved through the package
        // manager, so a string-resource label follows the current configuration.
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo.loadLabel(pm).toString();

    }

    /**
     * 展示底部弹起选择框
     */
    public static void showBottomSheet(Activity context, String title, String subTitle, String okText, ConfirmBottomSheet.Callback onClick) {
        // Sets up a ConfirmBottomSheet with the given texts and callback and shows it at once.
        ConfirmBottomSheet bottomSheet = new ConfirmBottomSheet(context);
        bottomSheet.setTitle(title);
        bottomSheet.setSubTitle(subTitle);
        bottomSheet.setOkText(okText);
        bottomSheet.setCallback(onClick);
        bottomSheet.show();
    }


}
