/*
 * Runs the launch screen. Once privacy consent is recorded, it waits, makes sure the ad SDK is
 * initialised and started, requests one splash ad and shows it in a full-screen container;
 * otherwise it moves on to FeatureGridActivity. Every step is posted on one main-thread Handler,
 * so the waits add up: 2000 ms before loading, 3000 ms more when the SDK must be initialised, and
 * 1000 ms more after a start. A 10000 ms fallback posted in onCreate runs alongside them. All
 * exits go through goToMainActivity, whose mForceGoMain flag and finish() make navigation happen
 * once, and onDestroy drops every pending step and releases the loaded ad.
 */
package com.brileria.jsq

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.brileria.jsq.utils.TTAdManagerHolder

class SplashActivity : AppCompatActivity() {

    private val TAG = "SplashActivity"
    /**
     * Read from the application only on first use, which is in doLoadSplashAd and the failure
     * diagnostics, well after onCreate has run.
     */
    private val mCodeId: String by lazy { (application as MyApplication).splashAdId }
    private val PERMISSION_REQUEST_CODE = 100 // 权限请求码

    /**
     * Becomes true when navigation starts and whenever the activity stops. While it is true,
     * goToMainActivity and the fallback do nothing, so after a stop the way back to navigation is
     * onResume, which clears it and then navigates.
     */
    private var mForceGoMain = false
    /**
     * Set only in onSplashAdShow and never cleared; after that, leaving the screen depends on the
     * ad's close callback or a stop and resume.
     */
    private var mAdShowing = false // 广告展示中时不再触发超时跳转
    
    /**
     * Milliseconds; used both as the fallback delay posted in initView and as the timeout passed
     * with the splash ad request.
     */
    private val AD_TIME_OUT = 10000

    /**
     * Main-looper Handler that carries the fallback and every delayed step, so they all run on the
     * UI thread and onDestroy can cancel them together.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private lateinit var splashContainer: FrameLayout
    /**
     * Assigned in loadAdWithDelay before either of its branches can reach doLoadSplashAd, which is
     * the only reader.
     */
    private lateinit var mTTAdNative: TTAdNative
    /**
     * Kept so onDestroy can release its mediation part; set only when a load succeeds while the
     * activity is still alive.
     */
    private var mSplashAd: CSJSplashAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        
        // 隐藏ActionBar
        supportActionBar?.hide()

        // The fallback is posted here even when consent is missing; after the redirect below,
        // finish() makes isFinishing true and onDestroy removes it, so it never navigates in that
        // case.
        initView()
        
        // 检查用户隐私协议同意状态
        if ((application as MyApplication).isPrivacyAgreed()) {
            // 用户已同意隐私协议，申请权限并检查SDK状态后加载广告
            requestNecessaryPermissions()
            // The ad flow does not wait for the permission result; checkSdkAndLoadAd starts right
            // after the request.
            checkSdkAndLoadAd()
        } else {
            // 用户未同意隐私协议，跳转到隐私协议页面
            Log.i(TAG, "用户未同意隐私政策，跳转到隐私协议页面")
            // Consent is handled by another screen; this one ends at once without touching the ad
            // SDK.
            startActivity(Intent(this, PrivacyAgreementActivity::class.java))
            finish()
        }
    }

    private fun initView() {
        // The container that showSplashAd later fills is looked up before the fallback is posted,
        // and both happen before consent is checked.
        splashContainer = findViewById(R.id.splash_container)
        
        // 设置超时兜底跳转
        mHandler.postDelayed(mTimeoutRunnable, AD_TIME_OUT.toLong())
    }

    override fun onResume() {
        super.onResume()
        // After a stop the flag blocks goToMainActivity, so it is cleared first. The net effect is
        // that coming back to this screen after any stop goes straight to the main screen.
        if (mForceGoMain) {
            // 离开页面后返回时跳转主页面
            mForceGoMain = false
            goToMainActivity()
        }
    }

    override fun onStop() {
        super.onStop()
        // From here on, the fallback and every load or ad callback skip navigation until onResume
        // clears the flag.
        mForceGoMain = true
    }

    // 超时兜底：无论广告回调是否发生，都确保不会长时间停留在开屏页
    private val mTimeoutRunnable = Runnable {
        // Property initialisers run at construction, so this runnable exists before initView posts
        // it. It does nothing when the activity is closing, when navigation already happened or
        // the activity is stopped, or once the ad is on screen, because then the ad's close
        // callback decides when to leave.
        if (isFinishing || mForceGoMain || mAdShowing) return@Runnable
        Log.i(TAG, "广告加载超时，跳转到主页面")
        goToMainActivity()
    }

    /**
     * 检查SDK状态并加载广告
     */
    private fun checkSdkAndLoadAd() {
        // 检查用户隐私协议同意状态
        if (!(application as MyApplication).isPrivacyAgreed()) {
            // Without consent the screen hands over to the privacy page and stops before any
            // network or SDK work.
            Log.w(TAG, "【开屏广告】用户未同意隐私政策，跳转到隐私协议页面")
            startActivity(Intent(this, PrivacyAgreementActivity::class.java))
            finish()
            return
        }
        
        Log.i(TAG, "【开屏广告】开始检查SDK状态并准备按需加载广告")
        
        // Any exception while checking or posting falls back to the main screen instead of leaving
        // the user on the splash.
        try {
            // 检查网络连接
            if (!isNetworkAvailable()) {
                // With no connected network no ad request is made, and navigation happens at once
                // instead of after the 10000 ms fallback.
                Log.i(TAG, "【开屏广告】网络不可用，直接跳转主页面")
                startMainActivity()
                return
            }
            
            // 延迟两秒后再检查SDK状态并加载广告（onDestroy 移除）
            mHandler.postDelayed({
                // Runs on the main thread about 2000 ms after onCreate, leaving about 8000 ms of
                // the fallback window for init, start and load.
                loadAdWithDelay()
            }, 2000)
            
        } catch (e: Exception) {
            Log.e(TAG, "【开屏广告】检查SDK状态异常: ${e.message}", e)
            // An exception here also ends the splash, through the same guarded navigation.
            startMainActivity()
        }
    }
    
    /**
     * 延迟加载广告
     */
    private fun loadAdWithDelay() {
        try {
            // 再次检查隐私协议同意状态（防止在延迟期间被撤回）
            if (!(application as MyApplication).isPrivacyAgreed()) {
                // Consent is read again after the 2000 ms wait; if it is gone, the flow skips the
                // SDK and goes to the main screen rather than the privacy page.
                Log.w(TAG, "【开屏广告】延迟加载时发现用户已撤回隐私政策同意，跳转主页面")
                startMainActivity()
                return
            }
            
            Log.i(TAG, "【开屏广告】开始延迟加载广告")
            
            // 重置频控设置
            TTAdManagerHolder.resetFrequencyControl()
            
            // 创建TTAdNative实例
            mTTAdNative = TTAdManagerHolder.get().createAdNative(this)
            Log.i(TAG, "【开屏广告】创建TTAdNative成功")
            
            // 检查SDK初始化状态
            val sdkInitialized = TTAdManagerHolder.isInitSuccess()
            Log.i(TAG, "【开屏广告】SDK初始化状态: $sdkInitialized")
            
            if (!sdkInitialized) {
                Log.i(TAG, "【开屏广告】SDK未初始化，开始按需初始化")
                
                // 按需初始化SDK
                (application as MyApplication).initTTSDK()
                
                // 等待SDK初始化完成
                mHandler.postDelayed({
                    // Initialisation is triggered through the application and checked only once,
                    // 3000 ms later; there is no retry, and a failure goes to the main screen. For
                    // example, 2000 + 3000 means the request starts no earlier than 5000 ms after
                    // onCreate.
                    if (TTAdManagerHolder.isInitSuccess()) {
                        Log.i(TAG, "【开屏广告】SDK按需初始化成功，开始加载广告")
                        loadSplashAd()
                    } else {
                        Log.e(TAG, "【开屏广告】SDK按需初始化失败，跳转到主页面")
                        startMainActivity()
                    }
                }, 3000)
                
            } else {
                // SDK已初始化，直接加载广告
                Log.i(TAG, "【开屏广告】SDK已初始化，直接加载广告")
                loadSplashAd()
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "【开屏广告】延迟加载广告异常: ${e.message}", e)
            // Any exception while creating the ad loader or triggering init also ends the splash.
            startMainActivity()
        }
    }
    
    /**
     * 检查网络连接状态
     */
    private fun isNetworkAvailable(): Boolean {
        // Returns false both when there is no active network and when the lookup throws, so
        // callers treat errors as offline.
        return try {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            networkInfo?.isConnected == true
        } catch (e: Exception) {
            Log.e(TAG, "检查网络状态异常: ${e.message}")
            false
        }
    }

    /**
     * 加载开屏广告
     */
    private fun loadSplashAd() {
        // 检查穿山甲SDK状态
        try {
            val isInitSuccess = TTAdManagerHolder.isInitSuccess()
            val isSdkReady = TTAdSdk.isSdkReady()
            val isStarted = TTAdManagerHolder.isStarted()
            
            Log.i(TAG, "【开屏广告】检查SDK状态 - 初始化状态: $isInitSuccess, SDK就绪状态: $isSdkReady")
            
            // An unset started flag in the holder or an SDK that is not ready triggers a start.
            // isInitSuccess is only logged here and is checked later in doLoadSplashAd.
            if (!isStarted || !isSdkReady) {
                Log.i(TAG, "【开屏广告】SDK未启动或未就绪，开始启动SDK")
                // 尝试启动SDK
                TTAdSdk.start(object : TTAdSdk.Callback {
                    override fun success() {
                        Log.i(TAG, "【开屏广告】SDK启动成功")
                        // The holder's flag is set before the load so that doLoadSplashAd's
                        // three-way check can pass, and the load then waits another 1000 ms. When
                        // both init and start are needed, the request starts around 6000 ms after
                        // onCreate, about 4000 ms before the fallback fires.
                        TTAdManagerHolder.setStarted(true)
                        // SDK启动成功后，再加载广告
                        mHandler.postDelayed({
                            Log.i(TAG, "【开屏广告】SDK启动完成，开始加载广告")
                            doLoadSplashAd()
                        }, 1000)
                    }
                    
                    override fun fail(code: Int, msg: String?) {
                        // A start failure ends the splash here rather than waiting for the
                        // fallback.
                        Log.e(TAG, "【开屏广告】SDK启动失败: 错误代码=$code, 错误信息=$msg")
                        // SDK启动失败时直接跳转
                        startMainActivity()
                    }
                })
                // Returns so that, on this path, the load happens only from the success callback.
                return
            } else {
                Log.i(TAG, "【开屏广告】SDK已启动，直接加载广告")
                // SDK已经启动且就绪，直接加载广告
                doLoadSplashAd()
            }
        } catch (e: Exception) {
            Log.e(TAG, "【开屏广告】检查SDK状态时发生异常: ${e.message}")
            e.printStackTrace()
            // 发生异常时直接跳转
            startMainActivity()
        }
    }

    /**
     * 执行实际的广告加载
     */
    private fun doLoadSplashAd() {
        try {
            Log.i(TAG, "【开屏广告】加载前状态检查:")
            val initSuccess = TTAdManagerHolder.isInitSuccess()
            val sdkReady = TTAdSdk.isSdkReady()
            val isStarted = TTAdManagerHolder.isStarted()
            Log.i(TAG, "初始化: $initSuccess, SDK就绪: $sdkReady, 启动: $isStarted")

            // 检查SDK是否已初始化且启动
            if (!initSuccess || !sdkReady || !isStarted) {
                // All three must hold: holder init success, SDK ready and the holder's started
                // flag. If any one is missing, the ad is skipped entirely.
                Log.w(TAG, "【开屏广告】SDK状态不完整，跳过广告加载")
                startMainActivity()
                return
            }

            // 检查广告位是否在审核中
            if ((application as MyApplication).isAdSlotUnderReview()) {
                Log.i(TAG, "广告位在审核中，跳过广告加载")
                startMainActivity()
                return
            }
            
            Log.i(TAG, "开始加载开屏广告，广告位ID：${mCodeId}")
            
            // 打印配置信息
            Log.i(TAG, "【开屏广告】配置信息:")
            Log.i(TAG, "应用ID: ${(application as MyApplication).getAppId()}")
            Log.i(TAG, "广告位ID: $mCodeId")
            Log.i(TAG, "包名: $packageName")
            try {
                val sdkVersion = TTAdSdk.getAdManager()?.sdkVersion
                Log.i(TAG, "SDK版本: ${sdkVersion ?: "未知"}")
            } catch (e: Exception) {
                Log.i(TAG, "SDK版本: 获取失败")
            }
            Log.i(TAG, "屏幕尺寸: ${resources.displayMetrics.widthPixels}x${resources.displayMetrics.heightPixels}")
            
            // 打印广告加载诊断信息
            Log.i(TAG, "【开屏广告】诊断信息:")
            // Only a log line: the test on the first character and length never stops the request.
            Log.i(TAG, "广告位ID格式检查: ${if(mCodeId.startsWith("8") && mCodeId.length == 9) "✓ 符合开屏广告位格式" else "✗ 不符合开屏广告位格式(应为8开头9位数字)"}")
            Log.i(TAG, "网络状态: ${if(isNetworkAvailable()) "已连接" else "未连接"}")
            Log.i(TAG, "设备时区: ${java.util.TimeZone.getDefault().id}")
            Log.i(TAG, "系统时间: ${java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(java.util.Date())}")
            
            // 检查设备地区信息
            try {
                val locale = java.util.Locale.getDefault()
                Log.i(TAG, "设备地区: ${locale.country}, 语言: ${locale.language}")
                // Only a warning; the request proceeds for any country.
                if (locale.country != "CN") {
                    Log.w(TAG, "⚠️ 非中国大陆设备，可能导致无广告填充")
                }
            } catch (e: Exception) {
                Log.w(TAG, "获取设备地区信息失败: ${e.message}")
            }
            
            // Made visible just before the request so the ad can be drawn into it by showSplashAd.
            splashContainer.visibility = View.VISIBLE
            
            // 创建广告请求参数
            val adSlot = AdSlot.Builder()
                .setCodeId(mCodeId)
                .setImageAcceptedSize(
                    resources.displayMetrics.widthPixels,
                    resources.displayMetrics.heightPixels
                )
                .build()
            
            // The requested image size is the full screen in pixels, taken from the current
            // display metrics.
            Log.i(TAG, "【Gromore开屏广告】创建AdSlot成功，广告位ID: $mCodeId, 尺寸: ${resources.displayMetrics.widthPixels}x${resources.displayMetrics.heightPixels}")

            // 加载开屏广告
            mTTAdNative.loadSplashAd(adSlot, object : TTAdNative.CSJSplashAdListener {
                override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
                    Log.i(TAG, "【开屏广告】广告加载成功")
                    // A load that ends after the page was left or destroyed is released at once and
                    // not shown.
                    if (isFinishing || isDestroyed) {
                        ad?.mediationManager?.destroy()
                        return
                    }
                    // Stored only on the live path so onDestroy can release it; the display call
                    // is posted to the UI thread with runOnUiThread.
                    mSplashAd = ad
                    runOnUiThread { showSplashAd(ad!!) }
                }

                override fun onSplashLoadFail(error: com.bytedance.sdk.openadsdk.CSJAdError?) {
                    Log.e(TAG, "【开屏广告】广告加载失败")
                    // With a null error only the first line is logged, but navigation still
                    // follows after this block.
                    if (error != null) {
                        Log.e(TAG, "错误代码: ${error.code}, 错误信息: ${error.msg}")
                        
                        // 记录详细的诊断信息
                        logDetailedDiagnostics()
                        
                        // 按错误码输出排查信息，20001错误输出详细分析
                        when (error.code) {
                            // Each code only selects which log lines are printed; every branch
                            // ends the same way, with navigation after the when block.
                            20001 -> {
                                Log.w(TAG, "【开屏广告】错误码20001 - 暂无广告填充")
                                Log.i(TAG, "=== 20001错误详细分析 ===")
                                Log.i(TAG, "根据穿山甲官方文档，20001错误的具体子类型包括：")
                                Log.i(TAG, "• 20001_106: 新应用低填充率（需要时间积累数据）")
                                Log.i(TAG, "• 20001_112: 地理位置限制（某些地区广告库存不足）")
                                Log.i(TAG, "• 20001_117: 设备型号限制（被广告主排除）")
                                Log.i(TAG, "• 20001_119: 价格底价过高（eCPM要求导致竞价失败）")
                                Log.i(TAG, "• 20001_137: 请求频率过高")
                                Log.i(TAG, "• 20001_144: 用户特征不匹配")
                                Log.i(TAG, "")
                                Log.i(TAG, "=== 解决建议 ===")
                                Log.i(TAG, "1. 在穿山甲开发者后台设置测试设备白名单")
                                Log.i(TAG, "2. 检查广告位配置，确认开启了所有广告类型")
                                Log.i(TAG, "3. 降低或移除eCPM底价设置")
                                Log.i(TAG, "4. 尝试在不同时间段测试")
                                Log.i(TAG, "5. 联系穿山甲技术支持获取具体填充数据")
                                Log.i(TAG, "建议: 可在穿山甲后台设置设备白名单提高测试填充率")
                            }
                            40001, 40002, 40003 -> {
                                Log.e(TAG, "【开屏广告】网络请求错误 - 检查网络连接和DNS设置")
                            }
                            40004 -> {
                                Log.e(TAG, "【开屏广告】代码位不能为空 - 检查广告位ID: $mCodeId")
                            }
                            40005 -> {
                                Log.e(TAG, "【开屏广告】代码位请求尺寸不能为空")
                            }
                            40006 -> {
                                Log.e(TAG, "【开屏广告】代码位ID不合法 - 确认SDK初始化完成且广告位ID正确")
                            }
                            40007 -> {
                                Log.e(TAG, "【开屏广告】广告数量错误")
                            }
                            40009 -> {
                                Log.e(TAG, "【开屏广告】应用ID不合法 - 检查应用ID: ${(application as MyApplication).getAppId()}")
                            }
                            40013 -> {
                                Log.e(TAG, "【开屏广告】非开屏广告请求方法使用了开屏代码位ID")
                                Log.e(TAG, "开屏代码位ID应为8开头的九位数字，当前: $mCodeId")
                            }
                            40016 -> {
                                Log.e(TAG, "【开屏广告】代码位ID与应用ID不匹配")
                                Log.e(TAG, "应用ID: ${(application as MyApplication).getAppId()}")
                                Log.e(TAG, "广告位ID: $mCodeId")
                            }
                            40018 -> {
                                Log.e(TAG, "【开屏广告】包名不匹配 - 平台包名与实际包名不一致")
                                Log.e(TAG, "实际包名: ${packageName}")
                            }
                            40019 -> {
                                Log.e(TAG, "【开屏广告】广告请求方法与代码位类型不匹配")
                            }
                            40021 -> {
                                Log.e(TAG, "【开屏广告】APK签名SHA1值与平台录入的不一致")
                            }
                            40024 -> {
                                Log.e(TAG, "【开屏广告】SDK版本过低 - 当前版本: ${try { TTAdSdk.getAdManager()?.sdkVersion } catch (e: Exception) { "获取失败" }}")
                            }
                            40026 -> {
                                Log.e(TAG, "【开屏广告】海外IP请求中国服务器")
                            }
                            40029 -> {
                                Log.e(TAG, "【开屏广告】模板渲染配置错误")
                            }
                            50001 -> {
                                Log.e(TAG, "【开屏广告】服务器错误")
                            }
                            else -> {
                                Log.e(TAG, "【开屏广告】未知错误码: ${error.code}")
                            }
                        }
                    }
                    // 确保广告加载失败后也会跳转到主页
                    runOnUiThread { startMainActivity() }
                }

                // Nothing further happens here; display is driven from onSplashLoadSuccess.
                override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
                    Log.i(TAG, "【开屏广告】广告渲染成功")
                }

                override fun onSplashRenderFail(ad: CSJSplashAd?, error: com.bytedance.sdk.openadsdk.CSJAdError?) {
                    Log.e(TAG, "【开屏广告】广告渲染失败: ${error?.msg}")
                    // A render failure leaves the screen at once through the guarded navigation.
                    goToMainActivity()
                }
            }, AD_TIME_OUT)
            
        } catch (e: Exception) {
            Log.e(TAG, "【开屏广告】加载广告时发生异常: ${e.message}")
            e.printStackTrace()
            startMainActivity()
        }
    }

    /**
     * 显示开屏广告
     */
    private fun showSplashAd(ad: CSJSplashAd) {
        // The listener is attached before showSplashView so this display's show and close events
        // reach it.
        try {
            Log.i(TAG, "【Gromore开屏广告】开始显示广告")
            
            // 设置广告交互监听
            ad.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
                override fun onSplashAdShow(splashAd: CSJSplashAd?) {
                    Log.i(TAG, "【Gromore开屏广告】广告开始展示")
                    // Once the ad is visible, the flag is set and the fallback is removed, so the
                    // 10000 ms limit no longer applies; from then on only the close callback or a
                    // stop and resume moves on.
                    mAdShowing = true
                    mHandler.removeCallbacks(mTimeoutRunnable)
                    
                    // 打印Gromore展示的广告平台信息
                    splashAd?.mediationManager?.showEcpm?.let { ecpm ->
                        val ecpmValue = ecpm.ecpm
                        // Present only when the mediation manager reports a shown ad; these values
                        // are only logged.
                        val adnName = ecpm.sdkName
                        val slotId = ecpm.slotId
                        Log.i(TAG, "【Gromore】广告展示信息 - ECPM: $ecpmValue, ADN: $adnName, 代码位: $slotId")
                    }
                }

                override fun onSplashAdClick(splashAd: CSJSplashAd?) {
                    Log.i(TAG, "【Gromore开屏广告】广告被点击")
                }

                override fun onSplashAdClose(splashAd: CSJSplashAd?, closeType: Int) {
                    Log.i(TAG, "【Gromore开屏广告】广告关闭，类型: $closeType")
                    // Every close type leads to the main screen; closeType is only logged.
                    goToMainActivity()
                }
            })
            
            // 显示广告 - 将广告内容显示到splashContainer中
            ad.showSplashView(splashContainer)
            Log.i(TAG, "【Gromore开屏广告】广告视图已展示")
            
        } catch (e: Exception) {
            Log.e(TAG, "【Gromore开屏广告】显示广告异常: ${e.message}")
            e.printStackTrace()
            // A failed display also navigates, so a broken ad does not leave the user on an empty
            // container.
            goToMainActivity()
        }
    }

    /**
     * Same as goToMainActivity plus a log line; callers use both names.
     */
    private fun startMainActivity() {
        Log.i(TAG, "跳转到主页面")
        goToMainActivity()
    }

    private fun goToMainActivity() {
        // Makes navigation happen at most once. The first caller sets the flag and calls finish(),
        // after which isFinishing stays true, so later calls from the fallback, ad callbacks or
        // error paths return without starting a second FeatureGridActivity.
        if (!isFinishing && !mForceGoMain) {
            mForceGoMain = true
            Log.i(TAG, "强制跳转到功能卡片页面")
            startActivity(Intent(this, FeatureGridActivity::class.java))
            finish()
        }
    }

    /**
     * 申请必要权限
     */
    private fun requestNecessaryPermissions() {
        // 按照隐私合规要求，不在启动时申请存储权限
        Log.i(TAG, "【权限】遵循隐私合规要求，不在启动时申请存储权限")
        
        // 仅在必要时申请基础权限（如网络等，这些通常不需要运行时申请）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permissions are requested only if something is added to this list. When it is empty,
            // the flow goes straight to onPermissionsGranted, as it does below API 23.
            val permissions = mutableListOf<String>()
            
            // 如果有其他必要权限可以在这里添加
            
            if (permissions.isNotEmpty()) {
                Log.i(TAG, "【权限】需要申请权限: ${permissions.joinToString()}")
                ActivityCompat.requestPermissions(this, permissions.toTypedArray(), PERMISSION_REQUEST_CODE)
            } else {
                Log.i(TAG, "【权限】无需申请额外权限，继续流程")
                onPermissionsGranted()
            }
        } else {
            Log.i(TAG, "【权限】Android版本低于6.0，无需动态申请权限")
            onPermissionsGranted()
        }
    }
    
    /**
     * 权限申请完成后的回调
     */
    private fun onPermissionsGranted() {
        // Only logs; the ad flow is started from onCreate, not from here.
        Log.i(TAG, "【权限】权限检查完成，继续加载流程")
    }

    /**
     * The pending timeout and the delayed ad-loading steps are removed so they cannot run against
     * a destroyed activity. The mediation part of the ad is released and the reference cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        // 清理资源
        mSplashAd?.mediationManager?.destroy()
        mSplashAd = null
        Log.i(TAG, "【开屏广告】资源已清理")
    }
    
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        
        // Results for any other request code are ignored.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            var allPermissionsGranted = true
            
            // grantResults is indexed by position in permissions; with empty arrays the loop is
            // skipped and the result counts as all granted.
            for (i in permissions.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false
                    Log.w(TAG, "【权限】权限被拒绝: ${permissions[i]}")
                } else {
                    Log.i(TAG, "【权限】权限已授予: ${permissions[i]}")
                }
            }
            
            // Both outcomes call onPermissionsGranted; a denial only changes the log lines.
            if (allPermissionsGranted) {
                Log.i(TAG, "【权限】所有请求的权限都已授予")
                onPermissionsGranted()
            } else {
                Log.w(TAG, "【权限】部分权限被拒绝，继续后续流程")
                // 即使权限被拒绝，也继续后续流程
                onPermissionsGranted()
            }
        }
    }
    
    // 输出详细的诊断日志
    private fun logDetailedDiagnostics() {
        // One try covers the whole dump, so if getPackageInfo or any other lookup throws, the
        // remaining sections are skipped and only the error is logged.
        try {
            Log.i(TAG, "=== 详细诊断信息 ===")
            
            // 设备信息
            Log.i(TAG, "设备信息:")
            Log.i(TAG, "• 品牌: ${android.os.Build.BRAND}")
            Log.i(TAG, "• 型号: ${android.os.Build.MODEL}")
            Log.i(TAG, "• 制造商: ${android.os.Build.MANUFACTURER}")
            Log.i(TAG, "• Android版本: ${android.os.Build.VERSION.RELEASE} (API ${android.os.Build.VERSION.SDK_INT})")
            Log.i(TAG, "• 设备ID: ${android.os.Build.ID}")
            
            // 应用信息
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            Log.i(TAG, "应用信息:")
            Log.i(TAG, "• 包名: $packageName")
            Log.i(TAG, "• 版本名: ${packageInfo.versionName}")
            Log.i(TAG, "• 版本号: ${packageInfo.versionCode}")
            
            // 地区信息
            Log.i(TAG, "地区和语言:")
            Log.i(TAG, "• 系统语言: ${java.util.Locale.getDefault().language}")
            Log.i(TAG, "• 系统国家: ${java.util.Locale.getDefault().country}")
            Log.i(TAG, "• 时区: ${java.util.TimeZone.getDefault().id}")
            
            // 网络状态详细信息
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            Log.i(TAG, "网络状态:")
            // A null active network is logged as a warning; otherwise its type, connected state
            // and availability are listed.
            if (activeNetwork != null) {
                Log.i(TAG, "• 网络已连接: ${activeNetwork.typeName}")
                Log.i(TAG, "• 网络状态: ${if(activeNetwork.isConnected) "已连接" else "未连接"}")
                Log.i(TAG, "• 是否可用: ${if(activeNetwork.isAvailable) "是" else "否"}")
            } else {
                Log.w(TAG, "• 网络状态: 未连接")
            }
            
            // 屏幕信息
            val displayMetrics = resources.displayMetrics
            Log.i(TAG, "屏幕信息:")
            Log.i(TAG, "• 屏幕尺寸: ${displayMetrics.widthPixels}x${displayMetrics.heightPixels}")
            Log.i(TAG, "• 屏幕密度: ${displayMetrics.density}")
            Log.i(TAG, "• DPI: ${displayMetrics.densityDpi}")
            
            // SDK信息
            Log.i(TAG, "SDK信息:")
            // The SDK version read has its own try, so a failure there still lets the app and slot
            // IDs be logged.
            try {
                val sdkVersion = TTAdSdk.getAdManager()?.sdkVersion ?: "获取失败"
                Log.i(TAG, "• 穿山甲SDK版本: $sdkVersion")
            } catch (e: Exception) {
                Log.e(TAG, "• 穿山甲SDK版本获取失败: ${e.message}")
            }
            Log.i(TAG, "• 应用ID: ${(application as MyApplication).getAppId()}")
            Log.i(TAG, "• 广告位ID: $mCodeId")
            
            // 时间信息
            Log.i(TAG, "时间信息:")
            Log.i(TAG, "• 当前时间: ${java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(java.util.Date())}")
            
            Log.i(TAG, "=== 诊断信息结束 ===")
            
        } catch (e: Exception) {
            Log.e(TAG, "获取诊断信息时发生异常: ${e.message}")
        }
    }
}
