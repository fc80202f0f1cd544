/*
 * Returns name suggestions for a request on the IO dispatcher, keyed by md5 of the cache version
 * and the serialized request. A fresh cache entry is used only when it holds at least the
 * requested number of names, and otherwise the API is called. A response is cached, followed by
 * enforceNamingLimit, only when it meets that count. An expired entry serves as a fallback after a
 * failed response, under the same count rule.
 */
package com.brileria.jsq.calendar.data.repository

import android.util.Log
import com.brileria.jsq.calendar.data.model.NamingCacheData
import com.brileria.jsq.calendar.data.model.NamingData
import com.brileria.jsq.calendar.data.model.NamingRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CalendarRepository.getCachedNaming(request: NamingRequest): Result<NamingData> = withContext(Dispatchers.IO) {
    try {
        // 确保请求的数量不少于 10
        val validatedCount = maxOf(10, request.count)
        val validatedRequest = request.copy(count = validatedCount)
        
        // Because the key serializes the validated request, otherwise identical requests with
        // counts 3 and 7 both become count 10 and share one entry.
        val key = "naming:${CalendarRepository.NAMING_CACHE_VERSION}:${gson.toJson(validatedRequest)}"
        val cacheKey = md5(key)
        
        // 1. 检查缓存
        val cached = dao.getNaming(cacheKey)
        if (cached != null && !cached.isExpired()) {
            Log.i(TAG, "Naming cache hit")
            val cachedData = gson.fromJson(cached.responseJson, NamingData::class.java)
            // 验证缓存结果：如果缓存中的名字数量不满足请求，则重新请求
            if (cachedData.names.size >= validatedCount) {
                Result.success(cachedData)
            } else {
                Log.w(TAG, "Naming cache invalid (size=${cachedData.names.size}, desired=$validatedCount), refetching...")
                // 继续请求网络...
                 val response = getApi().getNaming(validatedRequest)
                if (response.isSuccessful && response.body()?.code == 0) {
                    val data = response.body()!!.data!!
                    Log.i(TAG, "Naming API success, size=${data.names.size}, desired=$validatedCount")
                    
                    // A short response is reported as a failure and not cached, so the older short
                    // entry stays in place.
                    if (data.names.size < validatedCount) {
                        Result.failure(Exception("服务返回名字数量不足（${data.names.size}/$validatedCount），请重试或检查后端版本"))
                    } else {
                        // 更新缓存
                        val newCacheData = NamingCacheData(
                            cacheKey = cacheKey,
                            requestJson = gson.toJson(validatedRequest),
                            responseJson = gson.toJson(data)
                        )
                        dao.insertNaming(newCacheData)
                        // enforceNamingLimit follows the insert in both network paths that store a
                        // result.
                        dao.enforceNamingLimit()
                        Result.success(data)
                    }
                } else {
                     // 网络失败且缓存数量不足，返回错误
                     val msg = response.body()?.message ?: "起名失败"
                     Result.failure(Exception(msg))
                }
            }
        } else {
            // 2. 请求网络
            val response = getApi().getNaming(validatedRequest)
            if (response.isSuccessful && response.body()?.code == 0) {
                val data = response.body()!!.data!!
                Log.i(TAG, "Naming API success, size=${data.names.size}, desired=$validatedCount")
                
                if (data.names.size < validatedCount) {
                    Result.failure(Exception("服务返回名字数量不足（${data.names.size}/$validatedCount），请重试或检查后端版本"))
                } else {
                    // 3. 缓存结果
                    val newCacheData = NamingCacheData(
                        cacheKey = cacheKey,
                        requestJson = gson.toJson(validatedRequest),
                        responseJson = gson.toJson(data)
                    )
                    dao.insertNaming(newCacheData)
                    dao.enforceNamingLimit()
                    Result.success(data)
                }
            } else {
                 // An expired entry serves only if it still has at least validatedCount names, and
                 // otherwise the server message or the default text is returned.
                 if (cached != null) {
                        val cachedData = gson.fromJson(cached.responseJson, NamingData::class.java)
                        if (cachedData.names.size >= validatedCount) {
                            Result.success(cachedData)
                        } else {
                            val msg = response.body()?.message ?: "起名失败"
                            Result.failure(Exception(msg))
                        }
                    } else {
                        val msg = response.body()?.message ?: "起名失败"
                        Result.failure(Exception(msg))
                    }
            }
        }
    } catch (e: Exception) {
        // Unlike the pack lookup, any exception here, including a null data field, a JSON parse
        // error or a DAO failure, yields the same generic failure with no cache fallback.
        Log.e(TAG, "getNaming error", e)
        Result.failure(Exception("数据加载失败"))
    }
}
