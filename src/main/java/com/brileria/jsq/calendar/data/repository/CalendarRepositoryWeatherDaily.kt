/*
 * Returns a multi-day forecast for a city, reading the DAO cache first and the network API second.
 * A fresh cache entry is decoded from JSON and returned with no network call. Otherwise the API
 * result is stored back as JSON under the same key. When the API answers badly or throws, any
 * cached entry, even an expired one, is served instead, and a failure Result comes back only when
 * there is no cache.
 */
package com.brileria.jsq.calendar.data.repository

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.brileria.jsq.calendar.data.model.WeatherDailyData
import com.brileria.jsq.calendar.data.model.WeatherDailyInfo

/**
 * 获取多日天气预报
 * @param cityId: 城市ID
 * @param days: 天数
 */
suspend fun CalendarRepository.fetchWeatherDaily(cityId: String, days: Int): Result<List<WeatherDailyInfo>> {
    // The key joins city and day count, so cityA for 7 days gives cityA_7 and each pair is cached
    // apart.
    val cacheKey = "${cityId}_${days}"
    
    return try {
        // 1. 检查缓存
        val cached = dao.getWeatherDaily(cacheKey)
        // An expired entry is not dropped here; it stays in cached as the fallback for the failure
        // branch.
        if (cached != null && !cached.isExpired()) {
            Log.d(TAG, "Weather daily cache hit")
            val type = object : TypeToken<List<WeatherDailyInfo>>() {}.type
            return Result.success(gson.fromJson(cached.dailyJson, type))
        }

        // 2. 调用 API 获取最新数据
        val response = getApi().getWeatherDaily(days, cityId)
        val body = response.body()

        // 3. 判断API是否返回成功
        if (!response.isSuccessful || body == null || body.code != 0) {
            // API失败，尝试使用旧缓存
            if (cached != null) {
                Log.w(TAG, "天气预报API失败, 使用旧缓存数据")
                val type = object : TypeToken<List<WeatherDailyInfo>>() {}.type
                return Result.success(gson.fromJson(cached.dailyJson, type))
            }
            
            val errorMsg = when {
                body != null && body.code != 0 -> "天气预报错误(code=${body.code}): ${body.message ?: "未知错误"}"
                !response.isSuccessful -> "网络请求失败(HTTP ${response.code()})"
                else -> "获取天气预报失败"
            }
            Log.e(TAG, "getWeatherDaily failed: $errorMsg")
            return Result.failure(Exception(errorMsg))
        }

        // 4. API成功，保存到缓存
        val data = body.data!!
        val dailyJson = gson.toJson(data)
        dao.insertWeatherDaily(WeatherDailyData(cacheKey, cityId, days, dailyJson))
        Result.success(data)

    } catch (e: Exception) {
        Log.e(TAG, "getWeatherDaily error: ${e.javaClass.simpleName} - ${e.message}", e)
        
        // 5. 网络异常时，尝试使用旧缓存
        val cached = dao.getWeatherDaily(cacheKey)
        if (cached != null) {
            Log.d(TAG, "网络异常, 使用旧缓存数据")
            val type = object : TypeToken<List<WeatherDailyInfo>>() {}.type
            return Result.success(gson.fromJson(cached.dailyJson, type))
        }
        
        Result.failure(Exception("无法连接天气服务: ${e.message}"))
    }
}
