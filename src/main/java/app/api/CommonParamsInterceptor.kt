/*
 * An OkHttp interceptor that adds a fixed set of common parameters and a sign value from
 * SneakerUtils.signJsonObject to GET and POST requests. The parameters are app type and version, a
 * millisecond nonce, locale, device id and package name, plus session key and uid when logged in.
 * intercept routes by method and body type: GET queries go through addCommonQueryParams, form
 * bodies through signFormRequest, and other non-multipart bodies through signJsonRequest. For
 * query and form requests the sign covers only the common parameters; for JSON it covers the whole
 * body. A request that already carries sign passes through unchanged.
 */
package app.api

import android.content.Context
import app.helper.SneakerUtils
import app.helper.UserHelper
import com.callalin.application.SneakerApplication
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject
import java.io.IOException

class CommonParamsInterceptor(context: Context) : Interceptor {
    /**
     * Only the application context is kept, so an Activity passed in is not held for the
     * interceptor's lifetime.
     */
    private val appContext: Context = context.applicationContext

    // Parameters supplied by this interceptor; any client-provided copies are dropped
    private val commonKeys = setOf(
        "appType",
        "appVersion",
        "nonce",
        "locale",
        "deviceId",
        "appPackageName",
        "sessionKey",
        "uid",
        "sign"
    )

    /**
     * Fills a builder that signFormRequest has already loaded with the caller's non-common fields.
     * Any exception is printed and swallowed, so the request still proceeds, possibly with only
     * some of the fields added.
     */
    private fun addCommonFormParams(builder: FormBody.Builder) {
        try {
            // commonJson is only the signing input and is never sent; it must hold the same keys
            // and values as the builder.add calls below, or the sign will not match the fields
            // sent.
            val commonJson = JSONObject()
            // One time read, so the nonce sent is the nonce signed.
            val nonce = System.currentTimeMillis()
            commonJson.put("appType", 10002)
            commonJson.put("appVersion", 213001)
            commonJson.put("nonce", nonce)
            commonJson.put("locale", SneakerUtils.getLocaleString())
            commonJson.put(
                "deviceId",
                SneakerUtils.getAndroidId(SneakerApplication.application())
            )
            commonJson.put(
                "appPackageName",
                SneakerApplication.application().packageName
            )
            if (UserHelper.isLoggedIn(appContext)) {
                commonJson.put("sessionKey", UserHelper.getUserInfo(appContext)?.getSessionKey())
                commonJson.put("uid", UserHelper.getUserInfo(appContext)?.getUid())
            }

            builder.add("appType", "10002")
            builder.add("appVersion", "213001")
            builder.add("nonce", nonce.toString())
            builder.add("locale", SneakerUtils.getLocaleString())
            builder.add(
                "deviceId",
                SneakerUtils.getAndroidId(SneakerApplication.application())
            )
            builder.add(
                "appPackageName",
                SneakerApplication.application().packageName
            )
            // sessionKey is added only when non-null, while uid is always added as its string
            // form.
            if (UserHelper.isLoggedIn(appContext)) {
                UserHelper.getUserInfo(appContext)?.getSessionKey()
                    ?.let { builder.add("sessionKey", it) }
                builder.add(
                    "uid",
                    UserHelper.getUserInfo(appContext)?.getUid().toString()
                )
            }
            // The sign covers only these common fields, not the caller's form fields copied in
            // signFormRequest.
            val sign = SneakerUtils.signJsonObject(commonJson)
            builder.add("sign", sign)
            SneakerUtils.logMessage("ApiRequest", sign)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun addCommonQueryParams(builder: HttpUrl.Builder) {
        try {
            val commonJson = JSONObject()
            // One time read, so the nonce sent is the nonce signed.
            val nonce = System.currentTimeMillis()
            commonJson.put("appType", 10002)
            commonJson.put("appVersion", 213001)
            commonJson.put("nonce", nonce)
            commonJson.put("locale", SneakerUtils.getLocaleString())
            commonJson.put(
                "deviceId",
                SneakerUtils.getAndroidId(SneakerApplication.application())
            )
            commonJson.put(
                "appPackageName",
                SneakerApplication.application().packageName
            )
            if (UserHelper.isLoggedIn(appContext)) {
                commonJson.put("sessionKey", UserHelper.getUserInfo(appContext)?.getSessionKey())
                commonJson.put("uid", UserHelper.getUserInfo(appContext)?.getUid())
            }

            // setQueryParameter would replace most of these anyway, but sessionKey and uid are set
            // only when logged in, so this removal is what strips caller copies of them from a
            // logged-out request.
            builder.removeAllQueryParameters("appType")
            builder.removeAllQueryParameters("appVersion")
            builder.removeAllQueryParameters("nonce")
            builder.removeAllQueryParameters("locale")
            builder.removeAllQueryParameters("deviceId")
            builder.removeAllQueryParameters("appPackageName")
            builder.removeAllQueryParameters("sessionKey")
            builder.removeAllQueryParameters("uid")
            builder.removeAllQueryParameters("sign")

            builder.setQueryParameter("appType", "10002")
            builder.setQueryParameter("appVersion", "213001")
            builder.setQueryParameter("nonce", nonce.toString())
            builder.setQueryParameter("locale", SneakerUtils.getLocaleString())
            builder.setQueryParameter(
                "deviceId",
                SneakerUtils.getAndroidId(SneakerApplication.application())
            )
            builder.setQueryParameter(
                "appPackageName",
                SneakerApplication.application().packageName
            )
            if (UserHelper.isLoggedIn(appContext)) {
                builder.setQueryParameter(
                    "sessionKey",
                    UserHelper.getUserInfo(appContext)?.getSessionKey()
                )
                builder.setQueryParameter(
                    "uid",
                    UserHelper.getUserInfo(appContext)?.getUid().toString()
                )
            }

            // Signed over commonJson, so query parameters the caller added are outside the sign.
            val sign = SneakerUtils.signJsonObject(commonJson)
            builder.setQueryParameter("sign", sign)
            SneakerUtils.logMessage("ApiRequest", sign)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Writes the common fields into the caller's JSON in place; signJsonRequest then signs the
     * whole object. The nonce is read once, so the value sent and the value signed match.
     * Exceptions are not caught here but by signJsonRequest.
     */
    private fun addCommonParamsToJson(jsonObject: JSONObject) {
        jsonObject.put("appType", 10002)
        jsonObject.put("appVersion", 213001)
        jsonObject.put("nonce", System.currentTimeMillis())
        jsonObject.put("locale", SneakerUtils.getLocaleString())
        jsonObject.put("deviceId", SneakerUtils.getAndroidId(SneakerApplication.application()))
        jsonObject.put("appPackageName", SneakerApplication.application().packageName)
        if (UserHelper.isLoggedIn(appContext)) {
            jsonObject.put("sessionKey", UserHelper.getUserInfo(appContext)?.getSessionKey())
            jsonObject.put("uid", UserHelper.getUserInfo(appContext)?.getUid())
        }
        // Mask the session key before the body is written to the log
        val loggedJson = JSONObject(jsonObject.toString())
        // Only the copy is masked; the object that gets signed and sent keeps the real key.
        if (loggedJson.has("sessionKey")) {
            loggedJson.put("sessionKey", "***")
        }
        SneakerUtils.logMessage("ApiRequest", "after addCommonParamsToJson,jsonObject=$loggedJson")
    }

    /**
     * An IOException yields an empty string, which then fails JSON parsing in signJsonRequest and
     * leaves the request unsigned.
     */
    private fun readBody(body: RequestBody): String {
        try {
            val buffer = Buffer()
            body.writeTo(buffer)
            return buffer.readUtf8()
        } catch (ex: IOException) {
            ex.printStackTrace()
            return ""
        }
    }

    /**
     * Example: a body of a=1 and nonce=5 becomes a=1 followed by fresh appType, appVersion, nonce
     * and the rest, with the caller's nonce dropped.
     */
    private fun signFormRequest(request: Request): Request {
        val originalBody = request.body as FormBody
        // Already signed: leave untouched
        for (i in 0 until originalBody.size) {
            if (originalBody.name(i) == "sign") {
                return request
            }
        }
        val newBuilder = FormBody.Builder()
        for (i in 0 until originalBody.size) {
            val name = originalBody.name(i)
            if (!commonKeys.contains(name)) {
                newBuilder.add(name, originalBody.value(i))
            }
        }
        addCommonFormParams(newBuilder)
        return request.newBuilder().post(newBuilder.build()).build()
    }

    /**
     * A body that does not parse as a JSON object, such as an array, plain text or empty text,
     * throws, is caught, and the original request goes out unsigned.
     */
    private fun signJsonRequest(request: Request): Request {
        val body = readBody(request.body!!)
        try {
            val jsonObject = JSONObject(body)
            if (jsonObject.has("sign")) {
                return request
            }
            addCommonParamsToJson(jsonObject)
            val sign = SneakerUtils.signJsonObject(jsonObject)
            jsonObject.put("sign", sign)
            // The new body is always sent as UTF-8 JSON, whatever content type the original body
            // had.
            val newBody = jsonObject.toString().toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull()!!
            )
            return request.newBuilder().post(newBody).build()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return request
        }
    }

    /**
     * Only GET and POST are changed; PUT, DELETE and other methods pass through with no common
     * fields.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        if ("GET" == request.method) {
            if (request.url.queryParameter("sign") == null) {
                val urlBuilder = request.url.newBuilder()
                addCommonQueryParams(urlBuilder)
                request = request.newBuilder().url(urlBuilder.build()).build()
            }
        } else if ("POST" == request.method) {
            val originalBody = request.body
            if (originalBody is FormBody) {
                request = signFormRequest(request)
            } else if (originalBody is MultipartBody) {
                // Multipart uploads go out as they are, with no common fields or sign.
                return chain.proceed(request)
            } else if (originalBody != null) {
                // A POST with no body skips every branch and is sent unchanged.
                request = signJsonRequest(request)
            }
        }
        return chain.proceed(request)
    }
}
