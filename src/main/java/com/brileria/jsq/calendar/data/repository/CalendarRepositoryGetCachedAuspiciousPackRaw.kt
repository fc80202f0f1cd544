/*
 * Returns the auspicious-day pack for a city and day span on the IO dispatcher. It serves an
 * unexpired DAO entry first, and otherwise calls the API and caches the items as JSON. When the
 * response fails or any step throws, it falls back to a stored entry even if expired, and fails
 * only when no entry can be read.
 */
package com.brileria.jsq.calendar.data.repository

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.brileria.jsq.calendar.data.model.AuspiciousPackData
import com.brileria.jsq.calendar.data.model.AuspiciousPackItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CalendarRepository.getCachedAuspiciousPackRaw(cityId: String?, days: Int): Result<List<AuspiciousPackItem>> = withContext(Dispatchers.IO) {
    // A null cityId is templated as "null", so for days = 7 null gives "pack_null_7" while ""
    // gives "pack__7", even though both send an empty city to the API.
    val cacheKey = "pack_${cityId}_$days"
    try {
        // 1. 检查缓存
        val cached = dao.getAuspiciousPack(cacheKey)
        // An expired entry is kept in cached rather than dropped, and the failed-response branch
        // below returns it as-is.
        if (cached != null && !cached.isExpired()) {
            Log.d(TAG, "Auspicious pack cache hit")
            val type = object : TypeToken<List<AuspiciousPackItem>>() {}.type
            val items = gson.fromJson<List<AuspiciousPackItem>>(cached.daysJson, type)
                return@withContext Result.success(items)
        }
        
        // 2. 请求网络
        val response = getApi().getAuspiciousPack(days, cityId.orEmpty())
        // Success needs both an HTTP 2xx status and a body code of 0, and anything else goes to
        // the stale-cache branch.
        if (response.isSuccessful && response.body()?.code == 0) {
            // A null data field throws here, which lands in the catch block and its cache
            // fallback.
            val data = response.body()!!.data!!
            val items = data.items
            
            // 3. 缓存结果
            val startDate = items.firstOrNull()?.date ?: ""
            val toDate = items.lastOrNull()?.date ?: ""
            
            val cacheData = AuspiciousPackData(
                cacheKey = cacheKey,
                cityId = cityId.orEmpty(),
                startDate = startDate,
                endDate = toDate,
                daysJson = gson.toJson(items)
            )
            dao.insertAuspiciousPack(cacheData)
            Result.success(items)
        } else {
            // 网络失败，尝试返回旧缓存
            if (cached != null) {
                    val type = object : TypeToken<List<AuspiciousPackItem>>() {}.type
                    val items = gson.fromJson<List<AuspiciousPackItem>>(cached.daysJson, type)
                    Result.success(items)
                } else {
                    val msg = response.body()?.message ?: "获取择吉数据失败"
                    Result.failure(Exception(msg))
                }
        }
    } catch (e: Exception) {
        Log.e(TAG, "getAuspiciousPackRaw error", e)

        // 异常时尝试返回缓存数据; a failed read or an unreadable entry ends in the same failure.
        val cached = runCatching { dao.getAuspiciousPack(cacheKey) }.getOrNull()
        if (cached == null) return@withContext Result.failure(Exception("数据加载失败"))
        val type = object : TypeToken<List<AuspiciousPackItem>>() {}.type
        val items = runCatching { gson.fromJson<List<AuspiciousPackItem>>(cached.daysJson, type) }.getOrNull()
            ?: return@withContext Result.failure(Exception("数据加载失败"))
        Result.success(items)
    }
}
