/*
 * Holds the ad SDK setup for the whole process. init checks privacy consent and posts
 * doDelayedInit to the main looper three seconds later. doDelayedInit builds a TTAdConfig through
 * buildConfig and stores the result of TTAdSdk.init in sInit and ttAdManager. start must come
 * after that: it calls TTAdSdk.start, sets sStart on success, and opens WeChatMainActivity whether
 * the start succeeds, fails or throws. The TTCustomController from getTTCustomController rereads
 * consent on every SDK query and fetches MAC address, OAID and Android ID at most once per
 * session, returning cached values afterwards.
 */
package com.brileria.jsq.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig
import com.brileria.jsq.MyApplication
import com.brileria.jsq.WeChatMainActivity
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object TTAdManagerHolder {
    private const val TAG = "TTAdManagerHolder"
    /**
     * Set only from the result of TTAdSdk.init in doDelayedInit, and cleared there if any step
     * throws; start refuses to run while it is false.
     */
    private var sInit = false
    /**
     * Set true by the start success callback or by setStarted; once true, start skips
     * TTAdSdk.start and goes straight to the main screen.
     */
    private var sStart = false
    private var ttAdManager: TTAdManager? = null

    // 频率控制相关变量
    private var lastOaidRequestTime = 0L
    /**
     * The last-request times start at 0, so the first interval check sees the whole current epoch
     * time as elapsed and passes.
     */
    private var lastAndroidIdRequestTime = 0L
    private var lastMacAddressRequestTime = 0L

    /**
     * In milliseconds: 10 * 60 * 1000 = 600000 for OAID and Android ID, 5 * 60 * 1000 = 300000 for
     * the MAC address.
     */
    private const val OAID_REQUEST_INTERVAL = 10 * 60 * 1000L  // OAID请求间隔10分钟
    private const val ANDROID_ID_REQUEST_INTERVAL = 10 * 60 * 1000L  // AndroidID请求间隔10分钟
    private const val MAC_ADDRESS_REQUEST_INTERVAL = 5 * 60 * 1000L  // MAC地址请求间隔5分钟

    // 每次会话最大请求次数
    private const val MAX_REQUESTS_PER_SESSION = 1  // 每次应用会话最多请求1次

    // 本次会话请求次数
    private var oaidRequestCount = 0
    /**
     * Each counter goes up once per real fetch in the controller and is compared with
     * MAX_REQUESTS_PER_SESSION, which is 1, so a second fetch is refused until
     * resetFrequencyControl clears it.
     */
    private var androidIdRequestCount = 0
    private var macAddressRequestCount = 0

    // 缓存的值
    private var cachedOaid: String? = null
    /**
     * A throttled call returns the cached value, or an empty string if nothing has been fetched
     * since the last reset.
     */
    private var cachedAndroidId: String? = null
    private var cachedMacAddress: String? = null

    /**
     * Asks TTAdSdk directly instead of returning ttAdManager, so the result does not depend on
     * sInit.
     */
    fun get(): TTAdManager {
        return TTAdSdk.getAdManager()
    }

    /**
     * 初始化广告SDK - 在用户同意隐私政策后安排延迟初始化
     * @param context 上下文
     * @return 是否已安排初始化（或已初始化）
     */
    fun init(context: Context): Boolean {
        Log.i(TAG, "【Gromore SDK】开始初始化过程")

        // 检查API级别兼容性
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Log.w(TAG, "【Gromore SDK】当前设备API级别 ${Build.VERSION.SDK_INT} 低于推荐的API 24，可能存在兼容性问题")
        }

        // 如果已经初始化成功，则直接返回
        if (sInit && ttAdManager != null) {
            Log.i(TAG, "【Gromore SDK】SDK已经初始化，直接返回成功")
            return true
        }

        // 对于隐私政策必须严格遵循
        val myApp = context.applicationContext as? MyApplication
        // A context whose application is not MyApplication is treated like a refusal: init returns
        // false and schedules nothing.
        if (myApp == null || !myApp.isPrivacyAgreed()) {
            Log.w(TAG, "【Gromore SDK】用户未同意隐私政策，推迟SDK初始化")
            return false
        }

        // A true result only means the delayed init was posted; whether the SDK came up is known
        // later through isInitSuccess.
        return try {
            // 重置频率控制，确保首次不限制
            resetFrequencyControl()

            // 使用Handler进行延迟初始化
            Handler(Looper.getMainLooper()).postDelayed({
                // The posted task keeps this context and uses it three seconds later, which is why
                // doDelayedInit checks consent again.
                doDelayedInit(context)
            }, 3000) // 延迟3秒

            Log.i(TAG, "【Gromore SDK】已安排延迟初始化，3秒后执行")
            true
        } catch (e: Exception) {
            Log.e(TAG, "【Gromore SDK】初始化安排失败: ${e.message}")
            e.printStackTrace()
            false
        }
    }

    /**
     * 实际执行延迟初始化 - 在延迟时间后调用
     */
    private fun doDelayedInit(context: Context) {
        try {
            Log.i(TAG, "【Gromore SDK】开始执行延迟初始化")

            // 检查隐私同意状态
            val myApp = context.applicationContext as? MyApplication
            if (myApp == null || !myApp.isPrivacyAgreed()) {
                Log.w(TAG, "【Gromore SDK】延迟初始化时发现用户已撤回隐私政策同意，取消初始化")
                return
            }

            // 配置SDK参数
            val config = buildConfig(context)

            // 记录应用ID以确认使用正确的ID
            val myApplication = context.applicationContext as? MyApplication
            // Uses the same fallback as buildConfig when getAppId gives null, so the logged ID
            // matches the one in the config.
            val appId = myApplication?.getAppId() ?: "5718869"
            Log.i(TAG, "【Gromore SDK】配置创建成功，应用ID: $appId")

            // 确保在主线程初始化
            if (Thread.currentThread() != Looper.getMainLooper().thread) {
                Log.w(TAG, "【Gromore SDK】当前不在主线程，切换到主线程初始化")
                val handler = Handler(Looper.getMainLooper())
                val latch = CountDownLatch(1)
                var initResult = false

                handler.post {
                    try {
                        // 主动触发初始化
                        initResult = TTAdSdk.init(context, config)
                        sInit = initResult

                        // 初始化成功后再设置相关参数
                        if (sInit) {
                            ttAdManager = TTAdSdk.getAdManager()
                            Log.i(TAG, "【Gromore SDK】延迟初始化成功")

                            // 测试日志输出SDK版本信息
                            try {
                                val version = ttAdManager?.sdkVersion
                                Log.i(TAG, "【Gromore SDK】版本: ${version ?: "未知"}")
                            } catch (e: Exception) {
                                Log.e(TAG, "获取SDK版本失败: ${e.message}")
                            }
                        } else {
                            Log.e(TAG, "【Gromore SDK】延迟初始化失败")
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "主线程延迟初始化异常: ${e.message}")
                        e.printStackTrace()
                    } finally {
                        // Counting down in finally lets the waiting thread go on even when init
                        // throws.
                        latch.countDown()
                    }
                }

                try {
                    // 等待初始化完成，避免过长阻塞
                    latch.await(5, TimeUnit.SECONDS)
                } catch (e: InterruptedException) {
                    Log.e(TAG, "等待延迟初始化被中断: ${e.message}")
                }
            } else {
                // 已在主线程，直接初始化
                sInit = TTAdSdk.init(context, config)

                // 初始化成功后再设置相关参数
                if (sInit) {
                    ttAdManager = TTAdSdk.getAdManager()
                    Log.i(TAG, "【Gromore SDK】延迟初始化成功")

                    // 测试日志输出SDK版本信息
                    try {
                        val version = ttAdManager?.sdkVersion
                        Log.i(TAG, "【Gromore SDK】版本: ${version ?: "未知"}")
                    } catch (e: Exception) {
                        Log.e(TAG, "获取SDK版本失败: ${e.message}")
                    }
                } else {
                    Log.e(TAG, "【Gromore SDK】延迟初始化失败")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "【Gromore SDK】延迟初始化异常: ${e.message}")
            e.printStackTrace()
            // Any exception, including one from buildConfig, leaves the SDK marked as not
            // initialized.
            sInit = false
        }
    }

    /**
     * 启动SDK - 在初始化完成后调用
     */
    fun start(context: Context) {
        Log.i(TAG, "【Gromore SDK】开始启动SDK过程")

        // sInit is set by the delayed task, so calling start less than three seconds after init
        // finds it false and returns here.
        if (!sInit) {
            Log.e(TAG, "【Gromore SDK】SDK未初始化，无法启动")
            TToast.show(context, "还没初始化SDK，请先进行初始化")
            return
        }

        if (sStart) {
            Log.i(TAG, "【Gromore SDK】SDK已经启动，直接跳转主页面")
            startActivity(context)
            return
        }

        try {
            // 调用TTAdSdk.start()方法
            Log.i(TAG, "【Gromore SDK】调用TTAdSdk.start()方法")
            // The callback can arrive after this method returns. Both success and fail navigate
            // away, so the user reaches the main screen even when the SDK cannot start.
            TTAdSdk.start(object : TTAdSdk.Callback {
                override fun success() {
                    val isReady = TTAdSdk.isSdkReady()
                    Log.i(TAG, "【Gromore SDK】启动成功! SDK就绪状态: $isReady")
                    sStart = true

                    TToast.show(context, "SDK启动成功")
                    startActivity(context)
                }

                override fun fail(code: Int, msg: String) {
                    // Clearing sStart lets a later call to start try TTAdSdk.start again.
                    sStart = false
                    Log.e(TAG, "【Gromore SDK】启动失败: 错误代码 = $code, 错误信息 = $msg")
                    TToast.show(context, "SDK启动失败: $msg")
                    startActivity(context)
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "【Gromore SDK】启动过程发生异常: ${e.message}")
            e.printStackTrace()
            TToast.show(context, "SDK启动异常: ${e.message}")
            startActivity(context)
        }
    }

    /**
     * The caller is finished only when it is an Activity; with any other context nothing is
     * finished.
     */
    fun startActivity(context: Context) {
        val intent = Intent(context, WeChatMainActivity::class.java)
        context.startActivity(intent)
        if (context is Activity) {
            context.finish()
        }
    }

    private fun buildConfig(context: Context): TTAdConfig {
        // 获取应用包名
        val packageName = context.packageName
        Log.i(TAG, "应用包名: $packageName")

        // 从application获取当前应用ID
        val myApplication = context.applicationContext as? MyApplication
        // When getAppId gives null, the literal fallback ID is used.
        val appId = myApplication?.getAppId() ?: "5718869"

        Log.i(TAG, "【Gromore SDK】使用应用ID: $appId")

        // 配置穿山甲SDK基础参数
        val builder = TTAdConfig.Builder()
            .appId(appId)
            .appName("计算器全能计算机")  // 使用当前应用名
            .useMediation(true)  // 启用聚合功能
            .debug(false)  // 关闭调试模式
            .themeStatus(0)  // 设置0代表默认主题
            .supportMultiProcess(false)  // 关闭多进程支持

        // 设置自定义控制器
        val customController = getTTCustomController()
        // Attached before build, so each privacy answer the SDK asks for goes through the
        // overrides in getTTCustomController.
        builder.customController(customController)

        val config = builder.build()
        Log.i(TAG, "【Gromore SDK】配置创建成功，应用ID: $appId，应用包名: $packageName，聚合功能已开启")
        return config
    }

    /**
     * Stays null until a successful init, and the exception path in doDelayedInit clears only
     * sInit; isInitSuccess therefore checks both.
     */
    fun getTTAdManager(): TTAdManager? {
        return ttAdManager
    }

    /**
     * 检查SDK是否已经初始化
     * @return 是否初始化
     */
    fun isInitSuccess(): Boolean {
        return sInit && ttAdManager != null
    }

    /**
     * 检查SDK是否已经启动
     * @return 是否启动
     */
    fun isStarted(): Boolean {
        return sStart
    }

    /**
     * 手动设置启动状态
     */
    fun setStarted(started: Boolean) {
        Log.i(TAG, "【Gromore SDK】手动设置SDK启动状态为: $started")
        // Changes sStart without calling the SDK, which decides whether the next start calls
        // TTAdSdk.start or only navigates.
        sStart = started
    }

    /**
     * 重置所有设备信息请求频率控制
     * 允许在特定场景下强制重置
     */
    fun resetFrequencyControl() {
        // Clearing times and counts together allows one new fetch per identifier. Clearing the
        // caches means throttled calls return an empty string until a new fetch happens. init
        // calls this each time it schedules initialization.
        lastOaidRequestTime = 0L
        lastAndroidIdRequestTime = 0L
        lastMacAddressRequestTime = 0L
        oaidRequestCount = 0
        androidIdRequestCount = 0
        macAddressRequestCount = 0
        cachedOaid = null
        cachedAndroidId = null
        cachedMacAddress = null
        Log.d(TAG, "【频率控制】已重置所有设备信息请求频率控制")
    }

    /**
     * 检查OAID请求频率是否超限
     * @return 是否可以请求
     */
    private fun canRequestOaid(): Boolean {
        // The count is checked before the interval, so with a limit of 1 any call after the first
        // fetch stops at the count test. Example: 150000 ms after the last request, the logged
        // wait is (600000 - 150000) / 1000 = 450 seconds.
        val currentTime = System.currentTimeMillis()

        // 检查会话请求次数
        if (oaidRequestCount >= MAX_REQUESTS_PER_SESSION) {
            Log.d(TAG, "【频率控制】OAID本次会话请求次数已达上限($oaidRequestCount/$MAX_REQUESTS_PER_SESSION)")
            return false
        }

        // 检查时间间隔
        if (currentTime - lastOaidRequestTime < OAID_REQUEST_INTERVAL) {
            val waitSeconds = (OAID_REQUEST_INTERVAL - (currentTime - lastOaidRequestTime)) / 1000
            Log.d(TAG, "【频率控制】OAID请求过于频繁，还需等待${waitSeconds}秒")
            return false
        }
        return true
    }

    /**
     * 检查AndroidID请求频率是否超限
     * @return 是否可以请求
     */
    private fun canRequestAndroidId(): Boolean {
        // Same two-step test as canRequestOaid, using androidIdRequestCount and the 600000 ms
        // interval.
        val currentTime = System.currentTimeMillis()

        // 检查会话请求次数
        if (androidIdRequestCount >= MAX_REQUESTS_PER_SESSION) {
            Log.d(TAG, "【频率控制】AndroidID本次会话请求次数已达上限")
            return false
        }

        // 检查时间间隔
        if (currentTime - lastAndroidIdRequestTime < ANDROID_ID_REQUEST_INTERVAL) {
            val waitSeconds = (ANDROID_ID_REQUEST_INTERVAL - (currentTime - lastAndroidIdRequestTime)) / 1000
            Log.d(TAG, "【频率控制】AndroidID请求过于频繁，还需等待${waitSeconds}秒")
            return false
        }
        return true
    }

    /**
     * 检查MAC地址请求频率是否超限
     * @return 是否可以请求
     */
    private fun canRequestMacAddress(): Boolean {
        // Same test with the 300000 ms MAC interval: 240000 ms after the last request, it logs
        // (300000 - 240000) / 1000 = 60 seconds to wait.
        val currentTime = System.currentTimeMillis()

        // 检查会话请求次数
        if (macAddressRequestCount >= MAX_REQUESTS_PER_SESSION) {
            Log.d(TAG, "【频率控制】MAC地址本次会话请求次数已达上限")
            return false
        }

        // 检查时间间隔
        if (currentTime - lastMacAddressRequestTime < MAC_ADDRESS_REQUEST_INTERVAL) {
            val waitSeconds = (MAC_ADDRESS_REQUEST_INTERVAL - (currentTime - lastMacAddressRequestTime)) / 1000
            Log.d(TAG, "【频率控制】MAC地址请求过于频繁，还需等待${waitSeconds}秒")
            return false
        }
        return true
    }

    /**
     * 根据隐私政策同意状态控制权限的TTCustomController
     */
    private fun getTTCustomController(): TTCustomController {
        // Each override reads consent from MyApplication.getInstance() at call time, and a null
        // instance counts as not agreed, so a withdrawal takes effect on the next SDK query.
        return object : TTCustomController() {

            // 是否允许SDK获取WiFi状态，true允许，false禁止
            override fun isCanUseWifiState(): Boolean {
                // Depends on consent alone and ignores the base class default.
                val allowed = MyApplication.getInstance()?.isPrivacyAgreed() ?: false
                Log.d(TAG, "【权限控制】WiFi状态访问权限: $allowed")
                return allowed
            }

            // 获取MAC地址
            override fun getMacAddress(): String {
                // Order matters: consent first, then the rate check, and only then are time and
                // count updated before calling super, so a refused or throttled call never uses up
                // the session's single fetch.
                val allowed = MyApplication.getInstance()?.isPrivacyAgreed() ?: false
                if (!allowed) {
                    Log.d(TAG, "【隐私控制】用户未同意隐私政策，拒绝获取MAC地址")
                    return ""
                }

                // 检查频率限制
                if (!canRequestMacAddress()) {
                    Log.d(TAG, "【频率控制】返回缓存的MAC地址")
                    return cachedMacAddress ?: ""
                }

                // 更新请求计数和时间
                lastMacAddressRequestTime = System.currentTimeMillis()
                macAddressRequestCount++

                // 获取真实值并缓存
                val mac = super.getMacAddress() ?: ""
                // A null from super is cached as an empty string, so later throttled calls return
                // empty and do not fetch again.
                cachedMacAddress = mac

                Log.d(TAG, "【MAC地址获取】第${macAddressRequestCount}次获取，值: ${if (mac.isNotEmpty()) "已获取" else "空"}")
                return mac
            }

            // 是否允许SDK获写入外部存储，true允许，false禁止
            override fun isCanUseWriteExternal(): Boolean {
                val allowed = MyApplication.getInstance()?.isPrivacyAgreed() ?: false
                Log.d(TAG, "【权限控制】外部存储访问权限: $allowed")
                // Both consent and the base class default must allow it; consent alone never
                // grants it.
                return allowed && super.isCanUseWriteExternal()
            }

            // Android OAID相关方法
            override fun getDevOaid(): String {
                // Follows the same order as getMacAddress: consent, rate check, record time and
                // count, fetch, cache.
                val allowed = MyApplication.getInstance()?.isPrivacyAgreed() ?: false
                if (!allowed) {
                    Log.d(TAG, "【隐私控制】用户未同意隐私政策，拒绝获取OAID")
                    return ""
                }

                // 检查频率限制
                if (!canRequestOaid()) {
                    Log.d(TAG, "【频率控制】返回缓存的OAID")
                    return cachedOaid ?: ""
                }

                // 更新请求计数和时间
                lastOaidRequestTime = System.currentTimeMillis()
                oaidRequestCount++

                // 获取真实值并缓存
                val oaid = super.getDevOaid() ?: ""
                cachedOaid = oaid

                Log.d(TAG, "【OAID获取】第${oaidRequestCount}次获取，值: ${if (oaid.isNotEmpty()) "已获取" else "空"}")
                return oaid
            }

            // 是否允许SDK获取AndroidId，true允许，false禁止
            override fun isCanUseAndroidId(): Boolean {
                // Like the WiFi check, this ignores the base class default and depends on consent
                // alone.
                val allowed = MyApplication.getInstance()?.isPrivacyAgreed() ?: false
                Log.d(TAG, "【权限控制】AndroidID访问权限: $allowed")
                return allowed
            }

            // 获取AndroidId
            override fun getAndroidId(): String {
                // Same consent, rate check, record, fetch and cache sequence as getMacAddress,
                // using the Android ID fields.
                val allowed = MyApplication.getInstance()?.isPrivacyAgreed() ?: false
                if (!allowed) {
                    Log.d(TAG, "【隐私控制】用户未同意隐私政策，拒绝获取AndroidID")
                    return ""
                }

                // 检查频率限制
                if (!canRequestAndroidId()) {
                    Log.d(TAG, "【频率控制】返回缓存的AndroidID")
                    return cachedAndroidId ?: ""
                }

                // 更新请求计数和时间
                lastAndroidIdRequestTime = System.currentTimeMillis()
                androidIdRequestCount++

                // 获取真实值并缓存
                val androidId = super.getAndroidId() ?: ""
                cachedAndroidId = androidId

                Log.d(TAG, "【AndroidID获取】第${androidIdRequestCount}次获取，值: ${if (androidId.isNotEmpty()) "已获取" else "空"}")
                return androidId
            }

            // 获取聚合的隐私保护设置
            override fun getMediationPrivacyConfig(): MediationPrivacyConfig {
                // A new MediationPrivacyConfig is built on each call, and its answers also read
                // consent on every query.
                return object : MediationPrivacyConfig() {
                    override fun isLimitPersonalAds(): Boolean {
                        val limitAds = !(MyApplication.getInstance()?.isPrivacyAgreed() ?: false)
                        Log.d(TAG, "【广告控制】限制个性化广告: $limitAds")
                        // Personal ads are limited when consent is missing or when the base class
                        // already limits them.
                        return limitAds || super.isLimitPersonalAds()
                    }

                    override fun isProgrammaticRecommend(): Boolean {
                        val progRecommend = MyApplication.getInstance()?.isPrivacyAgreed() ?: false
                        Log.d(TAG, "【推荐控制】程序化推荐权限: $progRecommend")
                        // Programmatic recommendation needs both consent and the base class
                        // default.
                        return progRecommend && super.isProgrammaticRecommend()
                    }
                }
            }

            // 是否允许SDK使用录音权限，true允许，false禁止
            override fun isCanUsePermissionRecordAudio(): Boolean {
                val allowed = MyApplication.getInstance()?.isPrivacyAgreed() ?: false
                Log.d(TAG, "【权限控制】录音权限: $allowed")
                // Needs both consent and the base class default, like the external storage check.
                return allowed && super.isCanUsePermissionRecordAudio()
            }
        }
    }
}
