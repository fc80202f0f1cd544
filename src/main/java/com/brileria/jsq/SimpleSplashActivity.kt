/*
 * Shows a full-screen splash ad before opening FeatureGridActivity, but only when the user has
 * agreed to the privacy policy; otherwise it sends them to PrivacyAgreementActivity. The path runs
 * onCreate, then a network check, then UpdateManager's update check, then SDK init and start, then
 * ad load, render and show. Every failure, timeout or ad close ends in goToMain. A main-thread
 * Handler holds the delayed fallbacks, and onDestroy clears them. mForceGoMain makes a return to
 * this screen after it was stopped go straight to the main page.
 */
package com.brileria.jsq

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.brileria.jsq.update.UpdateManager
import com.brileria.jsq.utils.TTAdManagerHolder

class SimpleSplashActivity : AppCompatActivity() {

    private val TAG = "SimpleSplashActivity"

    // 穿山甲应用ID
    private val APP_ID = "YOUR_APP_ID"

    // 开屏广告位ID
    private val AD_SLOT_ID = "YOUR_AD_SLOT_ID"

    /**
     * Passed to loadSplashAd as the load timeout. The separate 10000 ms fallback posted in
     * onCreate still covers the whole flow, including the update check and SDK start.
     */
    private val AD_TIME_OUT = 5000

    private lateinit var splashContainer: FrameLayout
    private var mSplashAd: CSJSplashAd? = null
    private var mTTAdNative: TTAdNative? = null
    /**
     * Set in onStop and read in onResume, so coming back after leaving the screen (for example
     * after an ad click opens another page) skips the rest of the splash.
     */
    private var mForceGoMain = false
    /**
     * Bound to the main looper, so the delayed fallbacks run on the UI thread where starting
     * activities is allowed. onDestroy removes everything posted here.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        splashContainer = findViewById(R.id.splash_container)

        // 检查是否已同意隐私政策
        val app = application as MyApplication
        // Checked before any timer or network work starts, so a user who has not agreed never
        // triggers SDK or ad code from this screen. finish() keeps Back from returning here.
        if (!app.isPrivacyAgreed()) {
            Log.w(TAG, "【隐私合规】用户未同意隐私政策，跳转到隐私协议页面")
            // 跳转到隐私协议页面
            startActivity(Intent(this, PrivacyAgreementActivity::class.java))
            finish()
            return
        }

        Log.i(TAG, "【隐私合规】用户已同意隐私政策，继续加载流程")

        // 10 秒强制跳过广告，避免长时间阻塞（onDestroy 移除）
        mHandler.postDelayed({
            goToMain()
        }, 10000)

        // 检查网络并加载广告
        checkNetworkAndLoadAd()
    }

    override fun onResume() {
        super.onResume()
        if (mForceGoMain) {
            goToMain()
        }
    }

    override fun onStop() {
        super.onStop()
        mForceGoMain = true
    }

    /**
     * 检查网络状态并加载广告
     */
    private fun checkNetworkAndLoadAd() {
        Log.i(TAG, "=== 开始检查网络状态 ===")

        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo

        // A null activeNetworkInfo means there is no active network, which counts as disconnected.
        // Connecting also counts as connected.
        val isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting

        Log.i(TAG, "网络连接状态: $isConnected")
        if (networkInfo != null) {
            Log.i(TAG, "网络类型: ${networkInfo.typeName}")
            Log.i(TAG, "网络详细状态: ${networkInfo.detailedState}")
        }

        if (!isConnected) {
            Log.e(TAG, "❌ 网络未连接，无法加载广告")
            goToMain()
            return
        }

        Log.i(TAG, "✅ 网络连接正常")

        // 检查版本更新
        Log.i(TAG, "开始检查版本更新...")
        // Ad loading continues only from this callback, so the update check always finishes before
        // SDK work begins.
        UpdateManager.checkForUpdate(this) {
            Log.i(TAG, "版本检查完成，继续加载广告")
            initAndLoadAd()
        }
    }

    private fun initAndLoadAd() {
        Log.i(TAG, "=== 开始简化版广告加载流程 ===")

        val app = application as MyApplication

        // 再次检查隐私政策同意状态
        if (!app.isPrivacyAgreed()) {
            Log.w(TAG, "【隐私合规】广告加载时发现用户未同意隐私政策，直接跳转主页面")
            goToMain()
            return
        }

        Log.i(TAG, "应用ID: $APP_ID")
        Log.i(TAG, "广告位ID: $AD_SLOT_ID")

        try {
            // 检查SDK是否已初始化
            if (TTAdManagerHolder.isInitSuccess()) {
                Log.i(TAG, "SDK已初始化，直接启动")
                startSdk()
            } else {
                Log.i(TAG, "SDK未初始化，开始初始化")

                // 使用MyApplication的初始化方法
                app.initTTSDK()

                // 延迟3秒后检查初始化状态
                mHandler.postDelayed({
                    if (TTAdManagerHolder.isInitSuccess()) {
                        Log.i(TAG, "SDK初始化成功")
                        startSdk()
                    } else {
                        Log.e(TAG, "SDK初始化失败")
                        goToMain()
                    }
                }, 3000)
            }
        } catch (e: Exception) {
            Log.e(TAG, "初始化过程异常: ${e.message}")
            e.printStackTrace()
            goToMain()
        }
    }

    private fun startSdk() {
        try {
            // The started flag lives in TTAdManagerHolder, outside this activity, so a later
            // splash skips TTAdSdk.start. It is set only in the success callback below.
            if (TTAdManagerHolder.isStarted()) {
                Log.i(TAG, "SDK已启动，直接加载广告")
                loadSplashAd()
            } else {
                Log.i(TAG, "开始启动SDK...")
                TTAdSdk.start(object : TTAdSdk.Callback {
                    override fun success() {
                        Log.i(TAG, "SDK启动成功")
                        TTAdManagerHolder.setStarted(true)
                        loadSplashAd()
                    }

                    override fun fail(code: Int, msg: String) {
                        Log.e(TAG, "SDK启动失败: code=$code, msg=$msg")
                        goToMain()
                    }
                })
            }
        } catch (e: Exception) {
            Log.e(TAG, "启动SDK异常: ${e.message}")
            e.printStackTrace()
            goToMain()
        }
    }

    /**
     * Requests an image sized to the full screen in pixels, for example 1080×2400 on a device with
     * those display metrics.
     */
    private fun buildSplashAdSlot(): AdSlot {
        return AdSlot.Builder()
            .setCodeId(AD_SLOT_ID)
            .setImageAcceptedSize(
                resources.displayMetrics.widthPixels,
                resources.displayMetrics.heightPixels
            )
            .build()
    }

    private fun loadSplashAd() {
        try {
            Log.i(TAG, "开始加载Gromore开屏广告...")
            Log.i(TAG, "广告位ID: $AD_SLOT_ID")

            mTTAdNative = TTAdSdk.getAdManager().createAdNative(this)
            val adSlot = buildSplashAdSlot()

            // A successful load only stores the ad. Showing waits for onSplashRenderSuccess, so a
            // load that succeeds but never renders relies on the 10 s fallback.
            mTTAdNative?.loadSplashAd(adSlot, object : TTAdNative.CSJSplashAdListener {
                override fun onSplashLoadSuccess(ad: CSJSplashAd) {
                    Log.i(TAG, "【Gromore】广告加载成功")
                    mSplashAd = ad
                }

                override fun onSplashLoadFail(error: CSJAdError) {
                    Log.e(TAG, "【Gromore】广告加载失败")
                    Log.e(TAG, "错误代码: ${error.code}")
                    Log.e(TAG, "错误信息: ${error.msg}")
                    goToMain()
                }

                override fun onSplashRenderSuccess(ad: CSJSplashAd) {
                    Log.i(TAG, "【Gromore】广告渲染成功，准备展示")
                    showSplashAd(ad)
                }

                override fun onSplashRenderFail(ad: CSJSplashAd, error: CSJAdError) {
                    Log.e(TAG, "【Gromore】广告渲染失败: ${error.msg}")
                    goToMain()
                }
            }, AD_TIME_OUT)

        } catch (e: Exception) {
            Log.e(TAG, "加载广告异常: ${e.message}")
            e.printStackTrace()
            goToMain()
        }
    }

    private fun showSplashAd(ad: CSJSplashAd) {
        try {
            Log.i(TAG, "开始显示Gromore广告...")

            ad.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
                override fun onSplashAdShow(csjSplashAd: CSJSplashAd) {
                    Log.i(TAG, "【Gromore】广告开始展示")

                    // 获取展示信息
                    val mediationManager = csjSplashAd.mediationManager
                    // Both the mediation manager and its showEcpm are checked before reading, so
                    // missing display info only skips this log line.
                    if (mediationManager != null &&
                        mediationManager.showEcpm != null) {
                        val ecpm = mediationManager.showEcpm.ecpm
                        val adnName = mediationManager.showEcpm.sdkName
                        val slotId = mediationManager.showEcpm.slotId
                        Log.i(TAG, "【Gromore】广告展示信息 - ECPM: $ecpm, ADN: $adnName, 代码位: $slotId")
                    }
                }

                override fun onSplashAdClick(csjSplashAd: CSJSplashAd) {
                    Log.i(TAG, "【Gromore】广告被点击")
                }

                // Any close type leads to the main page; the type value is only logged.
                override fun onSplashAdClose(csjSplashAd: CSJSplashAd, type: Int) {
                    Log.i(TAG, "【Gromore】广告关闭: type=$type")
                    goToMain()
                }
            })

            // 展示广告
            ad.showSplashView(splashContainer)
            // Made visible after showSplashView has attached the ad view into the container.
            splashContainer.visibility = android.view.View.VISIBLE
            Log.i(TAG, "【Gromore】广告视图已展示")

        } catch (e: Exception) {
            Log.e(TAG, "显示广告异常: ${e.message}")
            e.printStackTrace()
            goToMain()
        }
    }

    /**
     * Several paths can call this: the fallback timer, each failure branch, ad close and onResume.
     * The isFinishing check lets only the first call start FeatureGridActivity.
     */
    private fun goToMain() {
        if (!isFinishing) {
            Log.i(TAG, "跳转到功能卡片页面")
            val intent = Intent(this, FeatureGridActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback on this handler, including the 10 s fallback
        // and the 3 s init check. Neither can then start an activity from a destroyed screen.
        mHandler.removeCallbacksAndMessages(null)
        mSplashAd = null
        mTTAdNative = null
        Log.i(TAG, "页面销毁，资源已清理")
    }
}
