/*
 * Application class that sets up multidex and preloads a native library before onCreate. In
 * onCreate it records itself as the shared instance, chooses the backend base URL for
 * CalendarApiClient, and registers a token generator with the weather SDK. The ad SDK is not
 * started at launch: initTTSDK starts it only after setPrivacyAgreed(true) has stored consent and
 * TTAdManagerHolder is not yet initialised. That init always runs on the main thread.
 */
package com.brileria.jsq

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.qweather.sdk.QWeather
import com.qweather.sdk.TokenGenerator
import com.brileria.jsq.calendar.data.remote.CalendarApiClient
import com.brileria.jsq.utils.SharedPreferencesUtils
import com.brileria.jsq.utils.TTAdManagerHolder

/**
 * 主应用类
 * 负责初始化后端接口、和风天气SDK，并在用户同意隐私政策后再按需初始化穿山甲SDK
 */
class MyApplication : MultiDexApplication() {
    private val TAG = "MyApplication"

    // 天气API相关配置
    private val apiKey = "1" // 和风天气API密钥

    // 穿山甲SDK的配置
    val splashAdId = "YOUR_SPLASH_AD_ID" // 开屏广告位ID
    

    
    // 返回穿山甲SDK的应用ID
    fun getAppId(): String {
        return "YOUR_PANGLE_APP_ID"
    }
    
    // 隐私政策同意状态管理
    fun setPrivacyAgreed(agreed: Boolean) {
        // isPrivacyAgreed reads this key with a default of false, so a fresh install counts as not
        // agreed.
        SharedPreferencesUtils.putBoolean(this, "privacy_agreed", agreed)
        Log.i(TAG, "【隐私政策】用户隐私政策同意状态已更新为: $agreed")
        if (agreed) {
            Log.i(TAG, "【隐私政策】用户已同意隐私政策，SDK将在需要时按需初始化")
            // Agreeing only resets frequency control here; the SDK itself starts later, when
            // initTTSDK is called.
            TTAdManagerHolder.resetFrequencyControl()
        } else {
            Log.i(TAG, "【隐私政策】用户撤回隐私政策同意，重置相关状态")
            // 重置频次控制
            TTAdManagerHolder.resetFrequencyControl()
        }
    }
    
    // 获取隐私政策同意状态
    fun isPrivacyAgreed(): Boolean {
        return SharedPreferencesUtils.getBoolean(this, "privacy_agreed", false)
    }
    
    // 检查穿山甲SDK是否已初始化
    fun isTTSDKInitialized(): Boolean {
        return TTAdManagerHolder.isInitSuccess()
    }
    
    // 检查是否处于审核模式
    fun isAdSlotUnderReview(): Boolean {
        return false
    }

    companion object {
        /**
         * This is assigned only in onCreate, and reading it earlier throws
         * UninitializedPropertyAccessException; getInstance returns null in that case instead.
         */
        lateinit var instance: MyApplication
            private set

        /**
         * The Java name is renamed so it does not clash with the getInstance getter generated for
         * the property.
         */
        @JvmName("getInstanceOrNull")
        fun getInstance(): MyApplication? = if (::instance.isInitialized) instance else null
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        
        MultiDex.install(this)
        
        // 预加载穿山甲SDK本地库，加载失败只记录日志
        try {
            Log.i(TAG, "预加载穿山甲SDK本地库")
            System.loadLibrary("pangleflipped")
            Log.i(TAG, "成功加载libpangleflipped.so库")
        } catch (e: UnsatisfiedLinkError) {
            // The error is caught so that app startup continues when the library cannot be loaded.
            Log.e(TAG, "加载libpangleflipped.so库失败: ${e.message}", e)
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        Log.i(TAG, "=== 后端配置 ===")
        val backendUrl = "http://203.0.113.10:8080/calc-api/"
        // Trimming before isNotBlank means a stored value of only spaces becomes empty and falls
        // back to the built-in URL.
        val overrideUrl = SharedPreferencesUtils.getString(this, "backend_base_url_override", "").trim()

        val effectiveBackendUrl = if (overrideUrl.isNotBlank()) overrideUrl else backendUrl

        Log.i(TAG, "后端URL(BuildConfig): $backendUrl")
        Log.i(TAG, "后端URL(Override): $overrideUrl")
        Log.i(TAG, "后端URL(Effective): $effectiveBackendUrl")

        CalendarApiClient.init(effectiveBackendUrl)
        Log.i(TAG, "CalendarApiClient 已初始化")

        // 配置和风天气SDK
        try {
            // If this setup throws, the failure is only logged and the app keeps starting.
            QWeather.getInstance(this, "yourapihost.re.qweatherapi.com")
                .setTokenGenerator(object : TokenGenerator {
                    override fun generator(): String {
                        Log.i(TAG, "使用API Key")
                        return apiKey
                    }
                })
        } catch (e: Exception) {
            Log.e(TAG, "和风天气SDK初始化失败: ${e.message}", e)
        }

        // 不在应用启动时立即初始化SDK，而是等用户同意隐私政策后再初始化
        Log.i(TAG, "应用初始化完成，等待用户同意隐私政策后再初始化穿山甲SDK")
    }
    
    // 初始化穿山甲广告SDK
    fun initTTSDK() {
        // 检查隐私政策是否同意
        if (!isPrivacyAgreed()) {
            Log.w(TAG, "【SDK初始化】用户未同意隐私政策，不初始化穿山甲SDK")
            return
        }
        
        // 检查是否已经初始化
        if (TTAdManagerHolder.isInitSuccess()) {
            Log.i(TAG, "【SDK初始化】穿山甲SDK已经初始化，跳过重复初始化")
            return
        }
        
        try {
            Log.i(TAG, "【SDK初始化】用户已同意隐私政策，开始按需初始化穿山甲SDK")
            // 根据当前线程决定是同步还是异步初始化
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                // 当前在主线程，直接初始化
                TTAdManagerHolder.init(this)
                Log.i(TAG, "【SDK初始化】主线程初始化完成，状态: ${TTAdManagerHolder.isInitSuccess()}")
            } else {
                // 不在主线程，切换到主线程初始化
                Handler(Looper.getMainLooper()).post {
                    TTAdManagerHolder.init(this)
                    Log.i(TAG, "【SDK初始化】切换到主线程初始化完成，状态: ${TTAdManagerHolder.isInitSuccess()}")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "【SDK初始化】穿山甲SDK初始化异常: ${e.message}", e)
        }
    }
}
