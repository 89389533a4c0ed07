/*
 * Makes an Activity window draw edge to edge behind transparent status and navigation bars, and
 * picks icon contrast from the caller's light-background flag. It also pads the decor view by the
 * navigation bar height so content stays clear of that bar. Android 11 and later use the insets
 * controller; older releases use system UI flags and window flags.
 */
package app.helper

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.tencent.bugly.crashreport.CrashReport

object SystemBarHelper {
    //处理底部 NavegationBar 透明+上移，解决遮挡问题
    private fun applyNavigationBarPadding(view: View, insets: WindowInsets): WindowInsets {
        val navInsets = WindowInsetsCompat.toWindowInsetsCompat(insets)
            .getInsets(WindowInsetsCompat.Type.navigationBars())
        view.setPadding(0, 0, 0, navInsets.bottom)
        return insets
    }

    /**
     * 根据传入的亮度控制系统 Bar 图标颜色，并设置系统 Bar 透明。
     *
     * @param window          Activity 的 Window
     * @param isRootLightColor 根布局颜色是否为浅色：true → 状态栏图标设为深色
     */
    fun configureSystemBars(window: Window, isRootLightColor: Boolean) {
        // Any exception from the window calls is reported to the crash reporter, and the bars keep
        // whatever state was reached before the throw. The inset listener set at the end replaces
        // any earlier listener on the decor view.
        try {
            val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)

            // 设置状态栏和导航栏为透明
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT

            // Both branches turn off decor fitting, so without the inset listener below, content
            // would sit under the navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+: 使用新 API
                WindowCompat.setDecorFitsSystemWindows(window, false)

                windowInsetsController.isAppearanceLightStatusBars = isRootLightColor // 动态控制状态栏颜色
                windowInsetsController.isAppearanceLightNavigationBars = true // 强制导航栏深色图标
                windowInsetsController.show(WindowInsetsCompat.Type.navigationBars()) // 确保显示导航栏
                windowInsetsController.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            } else {
                // Android 10 (API 29) 及以下: 使用兼容 API
                WindowCompat.setDecorFitsSystemWindows(window, false)

                var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Dark status bar icons only over a light root layout, as on Android 11+.
                if (isRootLightColor) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                // Light navigation bar icons exist only from Android 8.0, so older releases keep
                // the default icons.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    flags = flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                }
                window.decorView.systemUiVisibility = flags

                //支持工具栏覆盖状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }

            // 处理底部 NavigationBar 透明+上移，解决遮挡问题
            window.decorView.setOnApplyWindowInsetsListener { v, insets ->
                applyNavigationBarPadding(v, insets)
            }
        } catch (e: Exception) {
            // 捕获异常并上报
            CrashReport.postCatchedException(e)
        }
    }
}
