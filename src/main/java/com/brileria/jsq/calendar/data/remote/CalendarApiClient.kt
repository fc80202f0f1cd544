/*
 * Builds and lazily caches one Retrofit service for the calendar backend. Its client logs and
 * times each request, and logs connect, timeout and other failures before rethrowing them. init
 * replaces the base URL and clears the cache, so the next apiService read rebuilds the service
 * against the new address.
 */
package com.brileria.jsq.calendar.data.remote

import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 日历 API 客户端
 * 负责创建和管理 Retrofit 实例
 */
object CalendarApiClient {

    private const val TAG = "CalendarApiClient"

    /**
     * 后端接口基准地址
     */
    private const val BASE_URL = "https://api.example.com"

    /**
     * Lenient parsing lets the Gson converter accept slightly malformed JSON instead of failing
     * the whole call.
     */
    private val gson: Gson = GsonBuilder()
        .setLenient()
        .create()

    /**
     * 日志拦截器
     */
    private class LoggingInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            Log.i(TAG, ">>> 请求: ${request.method} ${request.url}")
            Log.i(TAG, ">>> Host: ${request.url.host}:${request.url.port}")
            
            val startTime = System.currentTimeMillis()
            // Each catch only logs and rethrows, so callers still receive the original exception
            // type.
            return try {
                val response = chain.proceed(request)
                val endTime = System.currentTimeMillis()
                Log.i(TAG, "<<< 响应: ${response.code} (${endTime - startTime}ms)")
                response
            } catch (e: ConnectException) {
                Log.e(TAG, "!!! 连接失败: 无法连接到 ${request.url.host}:${request.url.port}")
                Log.e(TAG, "!!! 请检查: 1)后端是否启动 2)IP地址是否正确 3)手机与电脑是否同一网络")
                throw e
            } catch (e: SocketTimeoutException) {
                Log.e(TAG, "!!! 连接超时: ${request.url}")
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "!!! 网络错误: ${e.javaClass.simpleName} - ${e.message}")
                throw e
            }
        }
    }

    /** 当前使用的基准地址 */
    @Volatile
    var baseUrl: String = BASE_URL
        private set

    /**
     * 初始化后端服务地址
     * 重新调用时会丢弃已创建的服务实例
     */
    fun init(baseUrl: String) {
        this.baseUrl = if (baseUrl.trim().endsWith("/")) baseUrl.trim() else baseUrl.trim() + "/"
        // The next apiService read builds a service for the new address; any service already
        // handed out keeps the old one.
        cachedApiService = null
    }


    @Volatile
    private var cachedApiService: CalendarApiService? = null

    val apiService: CalendarApiService
        get() = cachedApiService ?: synchronized(this) {
            // The second null check inside the lock stops two threads that both missed the fast
            // path from each creating a service.
            cachedApiService ?: createApiService().also { cachedApiService = it }
        }

    private fun createApiService(): CalendarApiService {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(LoggingInterceptor())
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        return retrofit.create(CalendarApiService::class.java)
    }
}
