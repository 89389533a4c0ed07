/*
 * STAND-IN for the app's server, which is not to be had. A small working replacement on
 * 127.0.0.1 (okhttp's MockWebServer with a Dispatcher), serving the endpoints of app.api.VaultApi:
 * cloud albums and files kept in memory per user; sign-in by a code it issues (read it from
 * lastCode or from its log line); billing that lists plans and takes orders but never marks one
 * paid; the config, report, survey, profile and bottle calls; the web pages. Test scope only: it
 * is no part of the app's classes. Started by AppStarter (the README's start command) and by the
 * tests that need it, through ensureStarted(), which points "sneaker.api.base_url" at it.
 */
package standin.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.net.URI
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class VaultStandInServer private constructor(port: Int) {
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val server = MockWebServer()

    private class User(val uid: Long, val account: String) {
        var sessionKey: String = UUID.randomUUID().toString().replace("-", "")
        var nickName: String = account.substringBefore('@')
        val dirs = LinkedHashMap<String, JsonObject>()
        val files = LinkedHashMap<String, JsonObject>()
        val orders = LinkedHashMap<String, JsonObject>()
    }

    private val codes = ConcurrentHashMap<String, String>()
    private val users = LinkedHashMap<String, User>()
    private val blobs = ConcurrentHashMap<String, ByteArray>()
    private val reports = mutableListOf<JsonObject>()
    private var nextUid = 10001L

    val baseUrl: String

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@VaultStandInServer) { answer(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        baseUrl = "http://127.0.0.1:${server.port}/"
    }

    /** The last code issued for [account], as a user would read it from the message. */
    @Synchronized
    fun lastCode(account: String): String? = codes[account]

    /** The user's albums as the server keeps them (dirId to its record). */
    @Synchronized
    fun directoriesOf(account: String): Map<String, JsonObject> = users[account]?.dirs?.toMap().orEmpty()

    /** The user's orders as the server keeps them. */
    @Synchronized
    fun ordersOf(account: String): List<JsonObject> = users[account]?.orders?.values?.toList().orEmpty()

    /** The reports received, each the request body as sent. */
    @Synchronized
    fun reports(): List<JsonObject> = reports.toList()

    fun shutdown() = server.shutdown()

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath?.removePrefix("/") ?: ""
        if (request.method == "GET") return get(path)
        val body = request.body.readByteArray()
        if (path == "vault/cloud/file/upload.do") return upload(request, body)
        val json = runCatching { JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject }.getOrElse { JsonObject() }
        if (path.startsWith("vault/auth/")) {
            val user = users.values.firstOrNull { it.uid == json.long("uid") && it.sessionKey == json.str("sessionKey") }
                ?: return fail(401, "not logged in")
            return authed(path.removePrefix("vault/auth/"), json, user)
        }
        return when (path) {
            "vault/code/send.do" -> sendCode(json.str("account"))
            "vault/code/check.do" ->
                if (checkCode(json)) ok() else fail(1002, "wrong check code")
            "vault/user/login_register.do" -> login(json)
            "vault/public/config/all.do" ->
                ok(JsonObject().apply { addProperty("isAdOpen", false); addProperty("isAdRetryOpen", false); addProperty("isShowPlpAd", false) })
            "vault/contact/config.do" -> ok(JsonObject())
            "vault/onboarding/survey.do", "vault/log/upload.do" -> ok()
            "vault/guest/premium/vault/type.do" -> ok(JsonObject().apply { add("premiumTypeList", plans()) })
            "vault/user/profile/query.do" -> profile(json.str("chatId"))
            "vault/report/reason/list.do" -> ok(JsonArray().apply {
                listOf("Spam", "Abusive content", "Fake profile").forEach { add(JsonObject().apply { addProperty("reportContent", it) }) }
            })
            "vault/report/user.do" -> {
                if (json.get("reportInfo") == null || json.str("reporteeUid").isNullOrEmpty()) fail(1003, "nothing to report")
                else { reports += json; ok() }
            }
            "vault/bottle/left_times.do" -> ok(JsonObject().apply { addProperty("pickLeftTime", 3); addProperty("throwLeftTime", 2) })
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun get(path: String): MockResponse = when {
        path.startsWith("files/") -> blobs[path.removePrefix("files/")]
            ?.let { MockResponse().setBody(Buffer().write(it)).setHeader("Content-Type", "application/octet-stream") }
            ?: MockResponse().setResponseCode(404)
        path.endsWith(".html") -> MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
            .setBody("<html><body><h1>$path</h1><p>Page of the stand-in server.</p></body></html>")
        else -> MockResponse().setResponseCode(404)
    }

    private fun sendCode(account: String?): MockResponse {
        if (account.isNullOrBlank()) return fail(1001, "account is empty")
        val code = "%06d".format(Random.nextInt(1_000_000))
        codes[account] = code
        println("[stand-in server] check code for $account: $code")
        return ok()
    }

    private fun checkCode(json: JsonObject): Boolean {
        val account = json.str("account") ?: return false
        return codes[account] != null && codes[account] == json.str("checkCode")
    }

    private fun login(json: JsonObject): MockResponse {
        if (!checkCode(json)) return fail(1002, "wrong check code")
        val account = json.str("account")!!
        codes.remove(account)
        val user = users.getOrPut(account) { User(nextUid++, account) }
        user.sessionKey = UUID.randomUUID().toString().replace("-", "")
        return ok(userJson(user).apply {
            addProperty("sessionKey", user.sessionKey)
            if (account.contains('@')) addProperty("email", account) else addProperty("mobile", account)
        })
    }

    private fun userJson(user: User) = JsonObject().apply {
        addProperty("uid", user.uid)
        addProperty("account", user.account)
        addProperty("nickName", user.nickName)
    }

    private fun profile(chatId: String?): MockResponse {
        val user = users.values.firstOrNull { it.uid.toString() == chatId } ?: return fail(1004, "no such user")
        return ok(JsonObject().apply {
            addProperty("uid", user.uid.toString())
            addProperty("nickName", user.nickName)
            addProperty("age", "")
            addProperty("motto", "")
            addProperty("gender", 0)
            addProperty("avatarUrl", "")
        })
    }

    private fun plans(): JsonArray = JsonArray().apply {
        fun plan(id: String, type: Int, months: Int, price: Int, level: String?, storage: Long) = JsonObject().apply {
            addProperty("premiumTypeId", id)
            addProperty("premiumType", type)
            addProperty("premiumMonth", months)
            addProperty("originalPrice", price)
            addProperty("discountPrice", price)
            addProperty("currencyType", "USD")
            addProperty("currencySymbol", "$")
            addProperty("premiumLevel", level)
            addProperty("storage", storage)
        }
        add(plan("month", 1, 1, 499, null, 0))
        add(plan("year_super", 4, 12, 3999, "SUPER", 50L * 1024 * 1024 * 1024))
        add(plan("forever", 2, 0, 9999, null, 0))
    }

    private fun authed(path: String, json: JsonObject, user: User): MockResponse = when (path) {
        "user/account/update.do" -> ok()
        "user/delete/get_code.do" -> sendCode(user.account)
        "user/delete/confirm.do" -> {
            if (codes[user.account] != json.str("checkCode")) fail(1002, "wrong check code")
            else { users.remove(user.account); codes.remove(user.account); ok() }
        }
        "cloud/storage/info.do" -> ok(JsonObject().apply {
            addProperty("storage", 0L)
            addProperty("usedStorage", user.files.values.sumOf { it.long("fileSize") })
        })
        "cloud/storage/updateSync.do" -> ok()
        "cloud/directory/list.do" -> ok(page(user.dirs.values.filter {
            it.int("state") == json.int("state") &&
                (json.str("mode") == null || it.str("mode") == json.str("mode")) &&
                (json.str("parentDirId") == null || it.str("parentDirId") == json.str("parentDirId"))
        }, json))
        "cloud/directory/add.do" -> {
            val dirId = json.str("dirId") ?: UUID.randomUUID().toString()
            user.dirs[dirId] = JsonObject().apply {
                for (key in listOf("parentDirId", "directoryName", "directoryType", "dirPassword", "isLocked", "coverUrl", "fileCount", "state", "mode")) json.get(key)?.let { add(key, it) }
                addProperty("dirId", dirId)
                addProperty("uid", user.uid.toString())
                addProperty("createdTime", System.currentTimeMillis().toString())
            }
            ok()
        }
        "cloud/directory/delete.do" -> ids(json, "dirId").forEach { user.dirs.remove(it) }.let { ok() }
        "cloud/directory/move.do" -> withDir(user, json.str("sourceDirId")) { it.addProperty("parentDirId", json.str("targetDirId")) }
        "cloud/directory/name/update.do" -> withDir(user, json.str("dirId")) { it.addProperty("directoryName", json.str("newDirectoryName")) }
        "cloud/directory/trash.do" -> ids(json, "dirId").forEach { id -> user.dirs[id]?.addProperty("state", json.int("state")) }.let { ok() }
        "cloud/directory/lock/set.do" -> withDir(user, json.str("dirId")) {
            it.addProperty("isLocked", true); it.addProperty("dirPassword", json.str("password"))
        }
        "cloud/directory/lock/cancel.do" -> {
            val dir = user.dirs[json.str("dirId")]
            when {
                dir == null -> fail(1005, "no such directory")
                dir.str("dirPassword") != json.str("password") -> fail(1006, "wrong password")
                else -> { dir.addProperty("isLocked", false); dir.add("dirPassword", JsonNull.INSTANCE); ok() }
            }
        }
        "cloud/directory/cover/set.do" -> withDir(user, json.str("dirId")) {
            it.addProperty("coverFileId", json.str("fileId")); it.addProperty("coverUrl", user.files[json.str("fileId")]?.str("url"))
        }
        "cloud/dir/query_all_ids.do" -> ok(JsonArray().apply {
            user.dirs.values.forEach { d -> add(JsonObject().apply { add("dirId", d.get("dirId")); add("state", d.get("state")) }) }
        })
        "cloud/file/list.do" -> ok(page(user.files.values.filter {
            it.str("dirId") == json.str("dirId") && it.int("state") == json.int("state")
        }, json))
        "cloud/file/delete.do", "cloud/file/trash/delete.do" -> ids(json, "fileId").forEach { id ->
            user.files.remove(id); blobs.remove(id)
        }.let { ok() }
        "cloud/file/move.do" -> ids(json, "fileId").forEach { id -> user.files[id]?.addProperty("dirId", json.str("targetDirId")) }.let { ok() }
        "cloud/file/trash.do" -> ids(json, "fileId").forEach { id -> user.files[id]?.addProperty("state", -1) }.let { ok() }
        "cloud/file/un_trash.do" -> ids(json, "fileId").forEach { id -> user.files[id]?.addProperty("state", 1) }.let { ok() }
        "cloud/file/query_all_ids.do" -> ok(JsonArray().apply {
            user.files.values.forEach { f -> add(JsonObject().apply { add("fileId", f.get("fileId")); add("state", f.get("state")) }) }
        })
        "cloud/file/trash/list.do" -> ok(page(user.files.values.filter { it.int("state") == -1 }, json))
        "premium/info/query.do" -> ok(JsonObject().apply {
            // billing is a stand-in: no order is ever paid, so no one is premium
            addProperty("state", 0); addProperty("premiumType", 0); addProperty("premiumMonth", 0); addProperty("storage", 0L)
        })
        "premium/order/place.do" -> {
            val typeId = json.str("premiumTypeId")
            if (plans().none { it.asJsonObject.str("premiumTypeId") == typeId }) fail(1007, "no such plan")
            else {
                val orderId = "order-" + UUID.randomUUID().toString().take(8)
                user.orders[orderId] = JsonObject().apply {
                    addProperty("orderId", orderId); addProperty("premiumTypeId", typeId); addProperty("payType", json.str("payType"))
                    addProperty("state", 0)
                }
                ok(JsonObject().apply { addProperty("orderId", orderId) })
            }
        }
        "premium/order/query.do" -> user.orders[json.str("orderId")]?.let { ok(it) } ?: fail(1008, "no such order")
        else -> MockResponse().setResponseCode(404)
    }

    /** Multipart parts file, filePath ("uid/dirId/name") and fileId; unsigned, as the app sends it. */
    private fun upload(request: RecordedRequest, body: ByteArray): MockResponse {
        val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return fail(1009, "not multipart")
        var bytes: ByteArray? = null
        var fileName: String? = null
        val fields = HashMap<String, String>()
        MultipartReader(Buffer().write(body), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                val data = part.body.readByteArray()
                if (disposition.contains("filename=")) {
                    bytes = data
                    fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                } else {
                    fields[name] = String(data, Charsets.UTF_8)
                }
            }
        }
        val segments = fields["filePath"].orEmpty().split('/')
        val user = users.values.firstOrNull { it.uid.toString() == segments.firstOrNull() } ?: return fail(401, "not logged in")
        val data = bytes ?: return fail(1009, "no file")
        val fileId = fields["fileId"]?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString()
        val url = baseUrl + "files/" + fileId
        blobs[fileId] = data
        user.files[fileId] = JsonObject().apply {
            addProperty("fileId", fileId)
            addProperty("dirId", segments.getOrNull(1))
            addProperty("uid", user.uid.toString())
            addProperty("fileName", segments.drop(2).joinToString("/").ifEmpty { fileName })
            addProperty("fileSize", data.size.toLong())
            addProperty("url", url)
            addProperty("state", 1)
            addProperty("createdTime", System.currentTimeMillis().toString())
        }
        return ok(JsonObject().apply { addProperty("fileId", fileId); addProperty("url", url) })
    }

    private fun withDir(user: User, dirId: String?, change: (JsonObject) -> Unit): MockResponse {
        val dir = user.dirs[dirId] ?: return fail(1005, "no such directory")
        change(dir)
        return ok()
    }

    /** The ids a request names: "<key>List" as a list, or "<key>" alone. */
    private fun ids(json: JsonObject, key: String): List<String> =
        (json.get(key + "List") as? JsonArray)?.map { it.asString } ?: listOfNotNull(json.str(key))

    private fun page(items: List<JsonObject>, json: JsonObject): JsonArray {
        val size = json.int("pageSize").takeIf { it > 0 } ?: items.size.coerceAtLeast(1)
        val index = json.int("pageIndex").coerceAtLeast(0)
        return JsonArray().apply { items.drop(index * size).take(size).forEach { add(it) } }
    }

    private fun ok(data: JsonElement? = null) = envelope(0, "", data)

    private fun fail(code: Int, msg: String) = envelope(code, msg, null)

    private fun envelope(code: Int, msg: String, data: JsonElement?): MockResponse {
        val json = JsonObject().apply { addProperty("code", code); addProperty("msg", msg); add("data", data ?: JsonNull.INSTANCE) }
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(json))
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonObject.long(key: String): Long = get(key)?.takeIf { !it.isJsonNull }?.asLong ?: 0L
    private fun JsonObject.int(key: String): Int = get(key)?.takeIf { !it.isJsonNull }?.asInt ?: 0

    companion object {
        private const val BASE_URL_PROPERTY = "sneaker.api.base_url"
        private var running: VaultStandInServer? = null

        /**
         * Starts the stand-in once on a free loopback port and points "sneaker.api.base_url" at it.
         * If the app has already read its base URL in this class loader, the stand-in takes that
         * URL's loopback port instead, so the app and the stand-in always meet.
         */
        @JvmStatic
        @Synchronized
        fun ensureStarted(): VaultStandInServer {
            running?.let { return it }
            var server = VaultStandInServer(0)
            System.setProperty(BASE_URL_PROPERTY, server.baseUrl)
            val appUrl = URI(app.api.ApiConstants.BASE_URL)
            if (server.baseUrl != app.api.ApiConstants.BASE_URL && appUrl.host == "127.0.0.1") {
                server.shutdown()
                server = VaultStandInServer(appUrl.port)
            }
            println("[stand-in server] listening at ${server.baseUrl}")
            running = server
            return server
        }
    }
}
