/*
 * Shows a splash screen, may show an ad, and then sends the user to onboarding, the FlabbyBird
 * screen, the lock screen or the home screen. onCreate removes the system splash view, applies the
 * theme and calls initView. initView schedules timeoutTask after splashDelayMs and posts
 * showAdIfAllowed. When an ad is shown, the timeout is cancelled and the ad's callbacks post
 * timeoutTask instead, while an ad click delays routing until onResume. Every route passes through
 * selectEntrance, whose entranceSelected flag lets only the first call navigate. The lock screen's
 * result comes back through onActivityResult.
 */
package com.callalin.activities.sneaker

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.zenvaro.terence.sneaker.R
import com.zenvaro.terence.sneaker.databinding.LayoutSplashMinimalBinding
import com.callalin.activities.disguise.FlabbyBirdActivity
import com.callalin.activities.onboarding.OnboardingActivity
import com.callalin.lock.app.AppLockManager
import app.helper.AgreementPrefs
import app.helper.ExceptionReporter
import app.helper.OnboardingManager
import app.helper.PremiumHelper
import app.helper.PreferenceStore
import app.helper.SneakerUtils
import app.helper.ThemeHelper
import app.helper.UserHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import addisplay.AdDisplay
import admanager.AdManager

/**
 * SplashActivity2 - A splash activity that uses OnboardingManager for state checking
 */
@SuppressLint("CustomSplashScreen")
class SplashActivity2 : AppCompatActivity() {
    /**
     * Assigned in initView by setContentView; setTitleLetterSpacing reads it, so it must not run
     * before that.
     */
    private lateinit var binding: LayoutSplashMinimalBinding

    /** 仅首次进入分流生效，重复调用直接跳过 */
    private var entranceSelected = false

    /**
     * Chosen on a background dispatcher in selectEntrance; each value maps to exactly one launch
     * path.
     */
    private enum class Entrance {
        FLABBY,
        LOCK_OR_HOME,
        ONBOARDING,
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        super.onBackPressed()
    }

    // 广告点击标志，用于检测从广告返回
    private var adClicked = false

    private val TAG = "SplashActivity2"

    // Request codes
    private val REQUEST_LOCK = 101
    private val REQUEST_ONBOARDING = 102

    private val REQUEST_UNLOCK = 103

    /**
     * Posts and removes the same timeoutTask instance, so removeCallbacks matches what was
     * scheduled.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Time in milliseconds before routing starts when no ad cancels the timeout.
     */
    private val splashDelayMs = 2500L

    override fun onCreate(savedInstanceState: Bundle?) {
        removeSystemSplashView()
        ThemeHelper.applyActivityTheme(this)
        super.onCreate(savedInstanceState)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending timeoutTask so it is not queued after the activity is gone.
        mainHandler.removeCallbacks(timeoutTask)
    }

    override fun onResume() {
        super.onResume()
        // 当从广告页面返回时，继续原有逻辑
        if (adClicked) {
            // Clearing the flag first stops later resumes from starting routing again.
            adClicked = false

            lifecycleScope.launch { selectEntrance() }
        }
    }

    /**
     * Sets a light status bar and inflates the layout. It then schedules timeoutTask and posts the
     * ad check to the main queue, so the check runs after onCreate returns.
     */
    fun initView() {
        androidx.core.view.WindowCompat
            .setDecorFitsSystemWindows(window, true)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        binding = DataBindingUtil.setContentView(this, R.layout.layout_splash_minimal)
        // Title letter spacing is 0.05 for a Chinese locale and 0.02 otherwise.
        if (SneakerUtils.isChineseLocale()) {
            setTitleLetterSpacing(0.05f)
        } else {
            setTitleLetterSpacing(0.02f)
        }

        // 超时后进入分流
        mainHandler.postDelayed(timeoutTask, splashDelayMs)

        // 在主线程尝试加载广告
        mainHandler.post { showAdIfAllowed() }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // For the lock request, RESULT_OK or result code 105 opens the home screen, and any other
        // result closes the splash without navigating.
        if (requestCode == REQUEST_LOCK) {
            if (resultCode == RESULT_OK || resultCode == 105) {
                launchNewHome()
            } else {
                finish()
            }
        } else if (requestCode == REQUEST_ONBOARDING) {
            // On RESULT_OK selectEntrance is asked again; otherwise RESULT_CANCELED is passed back
            // and the activity finishes.
            if (resultCode == RESULT_OK) {
                lifecycleScope.launch { selectEntrance() }
            } else {
                setResult(RESULT_CANCELED)
                finish()
            }
        } else if (requestCode == REQUEST_UNLOCK) {
            if (resultCode == RESULT_OK) {
                lifecycleScope.launch { unlockAndEnter() }
            } else {
                finish()
            }
        }
    }

    /** 通过反射移除系统 Splash 视图 */
    private fun removeSystemSplashView() {
        // Runs only on API 31 and above. Reflection reads the window's private mSplashScreenView
        // field, returns if it is null, and invokes remove on it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            try {
                val splashScreenViewClass = Class.forName("android.window.SplashScreenView")
                val mSplashScreenViewField = window.javaClass.getDeclaredField("mSplashScreenView")
                mSplashScreenViewField.isAccessible = true
                val splashView = mSplashScreenViewField[window] ?: return
                val removeMethod = splashScreenViewClass.getDeclaredMethod("remove")
                removeMethod.isAccessible = true
                removeMethod.invoke(splashView)
            } catch (e: Exception) {
                // 如果反射失败，退回到正常方式
                window.setDecorFitsSystemWindows(false)
                // Any reflection failure only stops the window from fitting system windows;
                // initView later sets this back to true.
                androidx.core.view.WindowCompat
                    .setDecorFitsSystemWindows(window, false)
            }
        }
    }

    private fun applyWindowInsets(adContainer: ViewGroup) {
        // Top padding uses the status bar inset, or SneakerUtils.getStatusBarHeight when that
        // inset is 0; bottom padding uses the navigation bar inset. The insets are returned
        // unconsumed.
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(adContainer) { view, insets ->
            val systemBarsInsets = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.statusBars())
            val navigationInsets = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.navigationBars())
            view.setPadding(
                0,
                systemBarsInsets.top.takeIf { it > 0 } ?: SneakerUtils.getStatusBarHeight(this),
                0,
                navigationInsets.bottom,
            )

            insets
        }
        // Asks for an inset pass so the listener runs even if insets were already dispatched.
        androidx.core.view.ViewCompat
            .requestApplyInsets(adContainer)
    }

    private fun showAd() {
        // The preference defaults to false, so a missing "show_ad" key means no ad.
        if (!PreferenceStore.getInstance().getBoolean("show_ad", false)) {
            return
        }

        val currentAd = AdManager.currentAd()

        // With no current ad nothing changes here, and timeoutTask still fires after
        // splashDelayMs.
        if (currentAd != null) {
            SneakerUtils.logMessage(TAG, "showing ad")
            run {
                // Cancels the timeout so that routing now waits for the ad's callbacks.
                mainHandler.removeCallbacks(timeoutTask)
                val adContainer = findViewById<ViewGroup>(R.id.splash_container)!!
                applyWindowInsets(adContainer)
                adContainer.visibility = View.VISIBLE
                currentAd.show(
                    this@SplashActivity2,
                    adContainer,
                    object : AdDisplay.AdListener {
                        // Posts timeoutTask instead of running routing directly, so it happens on
                        // a later main-loop turn; onError takes the same path.
                        override fun onGoHome() {
                            SneakerUtils.logMessage(TAG, "go home")
                            // 排队到主 Looper 执行超时任务
                            mainHandler.post(timeoutTask)
                        }

                        override fun onError() {
                            SneakerUtils.logMessage(TAG, "onError")
                            onGoHome()
                        }

                        override fun onAdClick() {
                            SneakerUtils.logMessage(TAG, "onAdClick")

                            // Routing is left to onResume when the user returns from the ad.
                            adClicked = true
                        }

                        override fun onShow() {
                            SneakerUtils.logMessage(TAG, "onShow")
                        }
                    },
                )
            }
        }
    }

    /**
     * An ad is tried only when the agreement is accepted and premium access is absent.
     */
    private fun showAdIfAllowed() {
        // 须已同意协议
        if (AgreementPrefs.hasAgreed(this)) {
            if (PremiumHelper.hasPremiumAccess(this)) {
                // 有付费权限，不加载广告
            } else {
                // 没付费权限，显示广告
                showAd()
            }
        }
    }

    /**
     * 选择入口并导航到相应页面
     */
    private suspend fun selectEntrance() {
        if (entranceSelected) {
            SneakerUtils.logMessage(TAG, "selectEntrance already called, skipping")
            return
        }
        entranceSelected = true
        SneakerUtils.logMessage(TAG, "selectEntrance")
        val entrance =
            withContext(Dispatchers.Default) {
                // These three lookups, and the agreement check below, run on Dispatchers.Default.
                val shouldShowOnboarding = OnboardingManager.shouldShowOnboarding()
                val flabbyBirdEnabled = SneakerUtils.isFakeLauncherEnabled(this@SplashActivity2)
                val isLoginEnabled = UserHelper.isLoggedIn(this@SplashActivity2)

                when {
                    // Order decides the result: a missing agreement or pending onboarding wins
                    // over FLABBY. Example: agreement accepted, onboarding done, fake launcher
                    // enabled gives FLABBY. Every case past the first two gives LOCK_OR_HOME.
                    !AgreementPrefs.hasAgreed(this@SplashActivity2) || shouldShowOnboarding -> Entrance.ONBOARDING
                    flabbyBirdEnabled -> Entrance.FLABBY

                    isLoginEnabled -> Entrance.LOCK_OR_HOME
                    else -> Entrance.LOCK_OR_HOME
                }
            }
        // Runs back on lifecycleScope's dispatcher, where activities are launched.
        when (entrance) {
            Entrance.ONBOARDING -> {
                launchOnboarding()
            }
            Entrance.FLABBY -> {
                launchFlabbyBird()
            }
            Entrance.LOCK_OR_HOME -> {
                unlockAndEnter()
            }
        }
    }

    /**
     * 启动 FlabbyBird 页面并结束当前页面
     */
    private fun launchFlabbyBird() {
        // Finishing removes the splash from the back stack.
        val intent = Intent(this, FlabbyBirdActivity::class.java)
        startActivity(intent)
        finish()
    }

    /** 需要应用锁时打开锁屏，否则直接进入首页 */
    @Suppress("DEPRECATION")
    private suspend fun unlockAndEnter() {
        // The lock check runs off the main thread. The lock screen is opened with REQUEST_LOCK,
        // and its result is handled in onActivityResult.
        if (withContext(Dispatchers.Default) { AppLockManager.isLockRequired() }) {
            AppLockManager.launchLockScreen(this, REQUEST_LOCK)
        } else {
            launchNewHome()
        }
    }

    @Suppress("DEPRECATION")
    private fun launchNewHome() {
        val intent = Intent(this, NewHomeActivity::class.java)
        startActivity(intent)
        finish()
    }

    @Suppress("DEPRECATION")
    private fun launchOnboarding() {
        val intent = Intent(this, OnboardingActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * 设置标题字间距
     */
    private fun setTitleLetterSpacing(spacingValue: Float) {
        try {
            // A failure is printed and reported but not rethrown, so the splash carries on.
            binding.titleText.letterSpacing = spacingValue
        } catch (e: Exception) {
            e.printStackTrace()
            ExceptionReporter.reportException(e)
        }
    }

    /**
     * One shared Runnable, so the removeCallbacks calls in showAd and onDestroy cancel the posted
     * instance.
     */
    private val timeoutTask =
        Runnable {
            onSplashTimeout()
        }

    private fun onSplashTimeout() {
        // Returns without routing when SneakerUtils.isActivityAlive reports false.
        if (!SneakerUtils.isActivityAlive(this)) {
            return
        }
        lifecycleScope.launch { selectEntrance() }
    }
}
