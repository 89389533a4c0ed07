/*
 * Holds the logged-in user's profile as JSON in preferences, with a memory cache and an is_login
 * flag. saveUserInfo writes both and sets the flag; logout removes both and clears the cache. Each
 * of them notifies registered listeners with the new user or null. Reads go through getUserInfo,
 * which parses the stored JSON on the first call and reuses the cached object after that.
 */
package app.helper

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.callalin.application.SneakerApplication
import com.callalin.entity.response.UserInfo

object UserHelper {
    // 内存缓存
    private var cachedUser: UserInfo? = null
    private val listeners = mutableListOf<UserInfoListener>()

    fun interface UserInfoListener {
        fun onUserInfoChanged(userInfo: UserInfo?)
    }

    fun addUserInfoListener(userInfoListener: UserInfoListener) {
        // Duplicates are rejected by equality, so each listener is called once per change.
        if (userInfoListener in listeners) return
        listeners.add(userInfoListener)
    }

    fun removeUserInfoListener(userInfoListener: UserInfoListener) {
        listeners.remove(userInfoListener)
    }

    private fun notifyListeners(userInfo: UserInfo?) {
        // 主动通知所有监听者数据更新
        for (l in listeners) l.onUserInfoChanged(userInfo)
    }

    /**
     * 账号基本功能
     */
    @JvmStatic
    fun isLoggedIn(context: Context? = SneakerApplication.getAppContext()): Boolean {
        // Being logged in needs both the flag and a parsed user with a non-zero uid; a stored user
        // with uid 0 counts as logged out.
        return PreferUtil.getBoolean2("is_login", false, context) &&
                getUserInfo(context)?.let { it.uid != 0L } ?: false
    }

    @JvmStatic
    fun getUiUidText(context: Context?): String {
        return getUserInfo(context)?.run {
            uid.toString()
        } ?: ""
    }
    fun getAccount(context: Context?): String {
        return getUserInfo(context)?.account ?: ""
    }

    fun getCachedAccount(context: Context?): String? {
        // Unlike getUserInfo, this path does not consult is_login before parsing login_info, and
        // it fills the shared cache.
        cachedUser
            ?: run {
                val userInfoStr = PreferUtil.getString("login_info", context)
                return if (!TextUtils.isEmpty(userInfoStr)) {
                    cachedUser = Gson().fromJson(userInfoStr, UserInfo::class.java)
                    cachedUser?.account
                } else {
                    null
                }
            }
        return cachedUser!!.account
    }

    @JvmStatic
    fun getUserInfo(context: Context?): UserInfo? {
        // A cached user is returned without re-reading is_login; logout clears the cache, so the
        // two stay in step.
        cachedUser
            ?: run {
                if (!PreferUtil.getBoolean2(
                        "is_login",
                        false,
                        context
                    )
                ) return null
                val userInfoStr = PreferUtil.getString("login_info", context)
                SneakerUtils.logMessage("UserHelper", "user json =" + userInfoStr)
                return if (!TextUtils.isEmpty(userInfoStr)) {
                    cachedUser = Gson().fromJson(userInfoStr, UserInfo::class.java)
                    cachedUser
                } else {
                    null
                }
            }
        return cachedUser!!
    }

    fun saveUserInfo(context: Context?, userInfo: UserInfo?) {
        // 更新缓存
        cachedUser = userInfo

        val userInfoStr = Gson().toJson(userInfo)
        PreferUtil.putStringWithContext("login_info", userInfoStr, context)
        // Saving any user, even null, marks the session as logged in.
        PreferUtil.putBoolean2("is_login", true, context)

        // 通知监听者用户信息已更新
        notifyListeners(userInfo)
    }

    fun setAccount(context: Context?, account: String?) {
        // 获取当前用户信息并更新账号
        getUserInfo(context)?.let {
            it.account = account
            saveUserInfo(context, it)
        }
    }

    @JvmStatic
    fun logout(context: Context?): Boolean {
        cachedUser = null
        PreferUtil.remove("is_login")
        PreferUtil.remove("login_info")
        notifyListeners(null)
        return true
    }
}
