/*
 * Wraps the calendar backend API behind suspend functions that each run on the IO dispatcher and
 * return a Result instead of throwing. The almanac, current weather, fortune, wealth fortune and
 * marriage fortune calls first read a Room DAO cache and use a fresh entry when one exists.
 * Otherwise they call the API, store the answer, and fall back to an expired entry when the call
 * fails. The other calls go straight to the network and map a non-zero body code or an exception
 * to a failure with a user-facing message. Fortune-type cache rows are keyed by the MD5 of the
 * request's Gson JSON, and one instance is shared through getInstance.
 */
package com.brileria.jsq.calendar.data.repository

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.brileria.jsq.calendar.data.local.CalendarDao
import com.brileria.jsq.calendar.data.local.CalendarDatabase
import com.brileria.jsq.calendar.data.model.AlmanacData
import com.brileria.jsq.calendar.data.model.AuspiciousDayInfo
import com.brileria.jsq.calendar.data.model.AuspiciousPackItem
import com.brileria.jsq.calendar.data.model.DeepAuspiciousData
import com.brileria.jsq.calendar.data.model.DeepAuspiciousRequest
import com.brileria.jsq.calendar.data.model.FortuneCacheData
import com.brileria.jsq.calendar.data.model.FortuneData
import com.brileria.jsq.calendar.data.model.FortuneRequest
import com.brileria.jsq.calendar.data.model.MarriageFortuneCacheData
import com.brileria.jsq.calendar.data.model.MarriageFortuneData
import com.brileria.jsq.calendar.data.model.MarriageFortuneRequest
import com.brileria.jsq.calendar.data.model.NamingData
import com.brileria.jsq.calendar.data.model.NamingRequest
import com.brileria.jsq.calendar.data.model.RealtimeWeatherData
import com.brileria.jsq.calendar.data.model.WealthFortuneCacheData
import com.brileria.jsq.calendar.data.model.WealthFortuneData
import com.brileria.jsq.calendar.data.model.WealthFortuneRequest
import com.brileria.jsq.calendar.data.model.WeatherDailyInfo
import com.brileria.jsq.calendar.data.model.WeatherNowData
import com.brileria.jsq.calendar.data.remote.CalendarApiClient
import com.brileria.jsq.calendar.data.remote.CalendarApiService
import com.brileria.jsq.update.model.VersionInfo
import java.net.ConnectException
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Log tag used by every call in this repository; it is internal, so other code in the same module
 * can log under it too.
 */
internal const val TAG = "CalendarRepository"

/**
 * Holds no per-call state besides the DAO and Gson; the same instance serves every screen through
 * getInstance.
 */
class CalendarRepository(context: Context) {

    /**
     * The DAO comes from the process-wide database instance, so every repository reads and writes
     * the same cache tables.
     */
    internal val dao: CalendarDao = CalendarDatabase.getInstance(context).calendarDao()
    internal val gson = Gson()
    /**
     * This is a getter rather than a stored value, so each call reads CalendarApiClient.apiService
     * again and picks up whatever service the client currently holds.
     */
    private val api: CalendarApiService get() = CalendarApiClient.apiService

    /**
     * Exposes the private api getter to other code in the module without making the property
     * itself public.
     */
    internal fun getApi(): CalendarApiService = api

    // ==================== 黄历 ====================

    suspend fun getAlmanac(date: String, cityId: String): Result<AlmanacData> = withContext(Dispatchers.IO) {
        // A fresh entry is returned only when it has at least one suitable or avoid item; a fresh
        // but empty entry falls through and is fetched again. Its reference stays in cached so a
        // failed request can still return it.
        try {
            val cached = dao.getAlmanac(date, cityId)
            if (cached != null && !cached.isExpired()) {
                // 缓存未过期但宜忌为空时，跳过缓存重新拉取
                if (cached.suitableList.isNotEmpty() || cached.avoidList.isNotEmpty()) {
                    Log.d(TAG, "Almanac cache hit: $date")
                    return@withContext Result.success(cached)
                }
                Log.d(TAG, "Almanac cache stale (empty yi/ji), refreshing: $date")
            }

            // Success requires both a 2xx HTTP status and code 0 in the body; anything else takes
            // the fallback branch.
            val response = api.getAlmanac(date, cityId)
            if (response.isSuccessful && response.body()?.code == 0) {
                // If the body has code 0 but a null data field, this throws inside the try, so
                // control moves to the catch block's cache fallback.
                val dto = response.body()!!.data!!
                // The suitable and avoid lists are flattened to comma-joined strings, and a null
                // list becomes "". For example, ["嫁娶","出行"] is stored as "嫁娶,出行".
                val entity = AlmanacData(
                    dto.date,
                    cityId,
                    dto.lunarDate,
                    dto.lunarMonth,
                    dto.lunarDay,
                    dto.zodiac,
                    dto.ganzhi,
                    dto.ganzhiYear,
                    dto.ganzhiMonth,
                    dto.ganzhiDay,
                    dto.solarTerm,
                    dto.festival,
                    dto.suitable?.joinToString(",") ?: "",
                    dto.avoid?.joinToString(",") ?: "",
                    dto.spiritGod,
                    dto.evilGod,
                    dto.chong,
                    dto.sha
                )
                dao.insertAlmanac(entity)
                // The limit is enforced after the insert, so the row just written is counted
                // against the table's cap.
                dao.enforceAlmanacLimit()
                Result.success(entity)
            } else {
                // 请求失败，尝试使用缓存兜底
                if (cached != null) {
                    Log.w(TAG, "Network failed, using expired cache for: $date")
                    return@withContext Result.success(cached)
                }
                Result.failure(Exception(response.body()?.message ?: "获取黄历失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "getAlmanac error: ${e.javaClass.simpleName} - ${e.message}")
            Log.e(TAG, "后端地址: ${CalendarApiClient.baseUrl}")
            // 异常时尝试使用本地缓存
            val cached = dao.getAlmanac(date, cityId)
            if (cached != null) {
                Log.d(TAG, "使用本地缓存")
                return@withContext Result.success(cached)
            }
            Result.failure(Exception("数据加载失败"))
        }
    }

    // ==================== 吉日信息包 ====================

    suspend fun getAuspiciousPackRaw(cityId: String, days: Int = 90): Result<List<AuspiciousPackItem>> = withContext(Dispatchers.IO) {
        // Plain network call with no cache: a non-zero code gives the server message or a fixed
        // text, and an exception always gives the same connection message.
        try {
            val response = api.getAuspiciousPack(days, cityId)
            if (response.isSuccessful && response.body()?.code == 0) {
                // A null data or items field becomes an empty list, so callers see success with
                // zero days instead of a failure.
                Result.success(response.body()!!.data?.items ?: emptyList())
            } else {
                Result.failure(Exception(response.body()?.message ?: "获取吉日信息失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "getAuspiciousPackRaw error", e)
            Result.failure(Exception("网络连接失败"))
        }
    }

    /**
     * Always asks for 90 days from getCachedAuspiciousPackRaw and keeps only days whose good
     * events match the event by name or by code. A failure from that call passes through map
     * unchanged.
     */
    suspend fun filterAuspiciousDays(cityId: String, event: String): Result<List<AuspiciousDayInfo>> {
        return getCachedAuspiciousPackRaw(cityId, 90).map { items ->
            items.filter { item ->
                item.goodEvents.any { it.name == event || it.code == event }
            }.map { item ->
                AuspiciousDayInfo(
                    date = item.date,
                    lunarDate = "",
                    suitable = item.goodEvents.map { it.name },
                    avoid = item.badEvents.map { it.name },
                    dayQuality = if (item.goodEvents.size > item.badEvents.size) "吉" else "平",
                    ganzhi = null
                )
            }
        }
    }

    /**
     * Same mapping as filterAuspiciousDays but without the event filter, and the day count is
     * passed through; lunarDate is always "" and ganzhi is always null.
     */
    suspend fun getAuspiciousPack(cityId: String, days: Int = 90): Result<List<AuspiciousDayInfo>> {
        return getCachedAuspiciousPackRaw(cityId, days).map { items ->
            items.map { item ->
                AuspiciousDayInfo(
                    date = item.date,
                    lunarDate = "",
                    suitable = item.goodEvents.map { it.name },
                    avoid = item.badEvents.map { it.name },
                    dayQuality = if (item.goodEvents.size > item.badEvents.size) "吉" else "平",
                    ganzhi = null
                )
            }
        }
    }

    /**
     * A null data field with code 0 throws and is reported as the generic connection failure, not
     * as a server error.
     */
    suspend fun getDeepAuspicious(request: DeepAuspiciousRequest): Result<DeepAuspiciousData> = withContext(Dispatchers.IO) {
        try {
            val response = api.getDeepAuspicious(request)
            if (response.isSuccessful && response.body()?.code == 0) {
                Result.success(response.body()!!.data!!)
            } else {
                Result.failure(Exception(response.body()?.message ?: "深度测算失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "getDeepAuspicious error", e)
            Result.failure(Exception("网络连接失败"))
        }
    }

    // ==================== 天气 ====================

    suspend fun getWeatherNow(cityId: String): Result<WeatherNowData> = withContext(Dispatchers.IO) {
        try {
            // The fresh-cache check comes before any network call; unlike the almanac path, an
            // entry is accepted whatever its contents.
            val cached = dao.getWeatherNow(cityId)
            if (cached != null && !cached.isExpired()) {
                Log.d(TAG, "Weather now cache hit")
                return@withContext Result.success(cached)
            }

            val response = api.getWeatherNow(cityId)
            if (response.isSuccessful && response.body()?.code == 0) {
                val data = response.body()!!.data!!
                // The stored entity takes its cityId from the argument rather than the response.
                val entity = WeatherNowData(
                    cityId = cityId,
                    temp = data.temp,
                    feelsLike = data.feelsLike,
                    text = data.text,
                    icon = data.icon,
                    windDir = data.windDir,
                    windScale = data.windScale,
                    humidity = data.humidity,
                    pressure = data.pressure,
                    visibility = data.visibility,
                    updateTime = data.updateTime
                )
                // No limit is enforced after this insert, unlike the almanac and fortune tables.
                dao.insertWeatherNow(entity)
                Result.success(entity)
            } else {
                // 使用缓存数据兜底
                if (cached != null) {
                    Log.w(TAG, "天气API失败(code=${response.body()?.code}), 使用缓存数据")
                    return@withContext Result.success(cached)
                }
                // Messages are checked in order. A present body with a non-zero code reports that
                // code and message. A missing body on a non-2xx status reports the HTTP status,
                // for example "网络请求失败(HTTP 503)". The last text covers a 2xx status with no body.
                val errorMsg = if (response.body() != null && response.body()?.code != 0) {
                    "天气服务错误(code=${response.body()?.code}): ${response.body()?.message ?: "未知错误"}"
                } else if (!response.isSuccessful) {
                    "网络请求失败(HTTP ${response.code()})"
                } else {
                    "获取天气失败"
                }
                Log.e(TAG, "getWeatherNow failed: $errorMsg")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Log.e(TAG, "getWeatherNow error: ${e.javaClass.simpleName} - ${e.message}", e)
            // Any stored row is returned here, regardless of expiry, and the original exception is
            // only logged.
            val cached = dao.getWeatherNow(cityId)
            if (cached != null) {
                Log.d(TAG, "使用本地缓存的天气数据")
                return@withContext Result.success(cached)
            }
            Result.failure(Exception("无法连接天气服务: ${e.message}"))
        }
    }

    suspend fun getWeatherDaily(cityId: String, days: Int = 4): Result<List<WeatherDailyInfo>> =
        withContext(Dispatchers.IO) {
            try {
                // The arguments are passed as days then cityId, the reverse of this method's
                // parameter order.
                val response = api.getWeatherDaily(days, cityId)
                if (response.isSuccessful && response.body()?.code == 0) {
                    // A null data list is treated as an empty forecast rather than a failure.
                    Result.success(response.body()!!.data ?: emptyList())
                } else {
                    Result.failure(Exception(response.body()?.message ?: "获取天气预报失败"))
                }
            } catch (e: Exception) {
                Log.e(TAG, "getWeatherDaily error", e)
                Result.failure(Exception("无法连接天气服务: ${e.message}"))
            }
        }

    /**
     * 获取实时天气
     * @param cityId 城市 ID
     * @param hours 小时数
     * @param days 天数
     * @param fresh 刷新标志
     */
    suspend fun getRealtimeWeather(
        cityId: String,
        hours: Int = 24,
        days: Int = 4,
        fresh: Int = 0
    ): Result<RealtimeWeatherData> = withContext(Dispatchers.IO) {
        // There is no cache on this path. The fresh flag is forwarded as-is to the API, and any
        // failure reaches the caller.
        try {
            val response = api.getRealtimeWeather(
                cityId,
                hours,
                days,
                fresh
            )
            if (response.isSuccessful && response.body()?.code == 0) {
                val data = response.body()!!.data
                // Unlike most calls here, a null data field with code 0 is checked explicitly and
                // reported as empty data instead of throwing.
                if (data != null) {
                    Result.success(data)
                } else {
                    Log.e(TAG, "getRealtimeWeather failed: 后端返回 data 为空")
                    Result.failure(Exception("实时天气数据为空"))
                }
            } else {
                val errorMsg = if (response.body() != null && response.body()?.code != 0) {
                    "天气服务错误(code=${response.body()?.code}): ${response.body()?.message ?: "未知"}"
                } else if (!response.isSuccessful) {
                    "网络请求失败(HTTP ${response.code()})"
                } else {
                    "获取实时天气失败"
                }
                Log.e(TAG, "getRealtimeWeather failed: $errorMsg")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Log.e(TAG, "getRealtimeWeather error: ${e.javaClass.simpleName} - ${e.message}", e)
            Result.failure(Exception("无法连接天气服务: ${e.message}"))
        }
    }

    /**
     * A null data or cities field gives an empty list; errors use the server message when there is
     * a body.
     */
    suspend fun getHotCities(): Result<List<String>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getHotCities()
            if (response.isSuccessful && response.body()?.code == 0) {
                Result.success(response.body()!!.data?.cities ?: emptyList())
            } else {
                Result.failure(Exception(response.body()?.message ?: "获取城市列表失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "getHotCities error", e)
            Result.failure(Exception("网络连接失败"))
        }
    }

    /**
     * The keyword goes to the server unchanged, with no trimming or empty-string check here.
     */
    suspend fun searchCities(keyword: String): Result<List<String>> = withContext(Dispatchers.IO) {
        try {
            val response = api.searchCities(keyword)
            if (response.isSuccessful && response.body()?.code == 0) {
                Result.success(response.body()!!.data?.cities ?: emptyList())
            } else {
                Result.failure(Exception(response.body()?.message ?: "搜索城市失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "searchCities error", e)
            Result.failure(Exception("网络连接失败"))
        }
    }

    // ==================== 算命 ====================

    suspend fun getFortune(request: FortuneRequest): Result<FortuneData> = withContext(Dispatchers.IO) {
        // The cache key is the 32-character MD5 hex of the request's JSON. Two requests with equal
        // field values serialize alike and share one cache row.
        try {
            val requestJson = gson.toJson(request)
            val hash = md5(requestJson)

            // 检查缓存
            val cached = dao.getFortune(hash)
            if (cached != null && !cached.isExpired()) {
                Log.d(TAG, "Fortune cache hit")
                // The cached row stores the response as JSON, so it is parsed back into
                // FortuneData on every hit.
                val data = gson.fromJson(cached.responseJson, FortuneData::class.java)
                return@withContext Result.success(data)
            }

            // 请求后端
            val response = api.getFortune(request)
            if (response.isSuccessful && response.body()?.code == 0) {
                val result = response.body()!!.data!!
                val responseJson = gson.toJson(result)

                // 缓存结果
                dao.insertFortune(FortuneCacheData(
                    cacheKey = hash,
                    requestJson = requestJson,
                    responseJson = responseJson
                ))
                // Trims the fortune table after the insert, so the new row counts toward its cap.
                dao.enforceFortuneLimit()

                Result.success(result)
            } else {
                // 请求失败，尝试过期缓存
                if (cached != null) {
                    // An expired row is still parsed and returned when the server call fails.
                    val data = gson.fromJson(cached.responseJson, FortuneData::class.java)
                    return@withContext Result.success(data)
                }
                Result.failure(Exception(response.body()?.message ?: "算命失败"))
            }
        } catch (e: Exception) {
            // Unlike the wealth and marriage paths, an exception here never falls back to the
            // cache, even when a row exists.
            Log.e(TAG, "getFortune error", e)
            Result.failure(Exception("数据加载失败"))
        }
    }

    // ==================== 起名 ====================

    suspend fun getNaming(request: NamingRequest): Result<NamingData> = withContext(Dispatchers.IO) {
        // No cache is used; naming results always come from the server.
        try {
            val response = api.getNaming(request)
            if (response.isSuccessful && response.body()?.code == 0) {
                Result.success(response.body()!!.data!!)
            } else {
                Result.failure(Exception(response.body()?.message ?: "起名失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "getNaming error", e)
            Result.failure(Exception("网络连接失败"))
        }
    }

    // ==================== 一生财运 ====================

    suspend fun getWealthFortune(request: WealthFortuneRequest): Result<WealthFortuneData> = withContext(Dispatchers.IO) {
        // Same keying as getFortune: the MD5 of the request JSON picks the wealth fortune cache
        // row.
        try {
            val requestJson = gson.toJson(request)
            val hash = md5(requestJson)

            val cached = dao.getWealthFortune(hash)
            if (cached != null && !cached.isExpired()) {
                Log.d(TAG, "WealthFortune cache hit")
                return@withContext Result.success(
                    gson.fromJson(cached.responseJson, WealthFortuneData::class.java)
                )
            }

            Log.d(TAG, "Requesting wealth fortune from backend...")
            val response = api.getWealthFortune(request)
            Log.d(TAG, "Response code: ${response.code()}, isSuccessful: ${response.isSuccessful}")

            // A 404 returns its own failure before the success check. In that case an expired
            // cached row is not used, even when one exists.
            if (response.code() == 404) {
                return@withContext Result.failure(Exception(
                    "后端API未部署\n\n" +
                    "请确认后端服务已启动并部署了一生财运API：\n" +
                    "POST /api/wealth-fortune/analyze\n\n" +
                    "或更新 local.properties 中的 BACKEND_BASE_URL 配置"
                ))
            }

            if (response.isSuccessful && response.body()?.code == 0) {
                val result = response.body()!!.data!!
                val responseJson = gson.toJson(result)
                dao.insertWealthFortune(WealthFortuneCacheData(
                    cacheKey = hash,
                    requestJson = requestJson,
                    responseJson = responseJson
                ))
                // Trims the wealth fortune table after the insert, so the new row counts toward
                // its cap.
                dao.enforceWealthFortuneLimit()
                Result.success(result)
            } else {
                if (cached != null) {
                    Log.w(TAG, "Using expired cache for wealth fortune")
                    return@withContext Result.success(
                        gson.fromJson(cached.responseJson, WealthFortuneData::class.java)
                    )
                }
                // When there is no body message, the HTTP status is added to the fallback text,
                // for example "(HTTP 500)".
                Result.failure(Exception(
                    response.body()?.message
                        ?: "一生财运分析失败 (HTTP ${response.code()})"
                ))
            }
        } catch (e: ConnectException) {
            // Connection refusals are caught before the general handler, so this path returns a
            // setup hint and never checks the cache.
            Log.e(TAG, "Connection failed", e)
            Result.failure(Exception(
                "无法连接到后端服务\n\n" +
                "请检查：\n" +
                "1. 后端服务是否启动\n" +
                "2. 网络连接是否正常\n" +
                "3. BACKEND_BASE_URL 配置是否正确"
            ))
        } catch (e: Exception) {
            Log.e(TAG, "getWealthFortune error", e)
            // The key is rebuilt from the request because hash is scoped to the try block; the
            // same input gives the same digest, so the same row is found.
            val cached = dao.getWealthFortune(md5(gson.toJson(request)))
            if (cached != null) {
                Log.w(TAG, "Network failed, using expired cache")
                Result.success(gson.fromJson(cached.responseJson, WealthFortuneData::class.java))
            } else {
                Result.failure(Exception("网络请求失败: ${e.message}"))
            }
        }
    }

    // ==================== 八字合婚 ====================

    suspend fun getMarriageFortune(request: MarriageFortuneRequest): Result<MarriageFortuneData> = withContext(Dispatchers.IO) {
        // Mirrors getWealthFortune step for step, with its own cache table, limit and messages.
        try {
            val requestJson = gson.toJson(request)
            val hash = md5(requestJson)

            // 检查缓存
            val cached = dao.getMarriageFortune(hash)
            if (cached != null && !cached.isExpired()) {
                Log.d(TAG, "MarriageFortune cache hit")
                return@withContext Result.success(
                    gson.fromJson(cached.responseJson, MarriageFortuneData::class.java)
                )
            }

            // 请求后端
            Log.d(TAG, "Requesting marriage fortune from backend...")
            val response = api.getMarriageFortune(request)
            Log.d(TAG, "Response code: ${response.code()}, isSuccessful: ${response.isSuccessful}")

            // 检查是否是404（后端未部署该API）
            if (response.code() == 404) {
                return@withContext Result.failure(Exception(
                    "后端API未部署\n\n" +
                    "请确认后端服务已启动并部署了八字合婚API：\n" +
                    "POST /api/marriage-fortune/analyze\n\n" +
                    "或更新 local.properties 中的 BACKEND_BASE_URL 配置"
                ))
            }

            if (response.isSuccessful && response.body()?.code == 0) {
                val result = response.body()!!.data!!
                val responseJson = gson.toJson(result)

                // 缓存结果
                dao.insertMarriageFortune(MarriageFortuneCacheData(
                    cacheKey = hash,
                    requestJson = requestJson,
                    responseJson = responseJson
                ))
                // Trims the marriage fortune table after the insert, so the new row counts toward
                // its cap.
                dao.enforceMarriageFortuneLimit()

                Result.success(result)
            } else {
                if (cached != null) {
                    Log.w(TAG, "Using expired cache for marriage fortune")
                    return@withContext Result.success(
                        gson.fromJson(cached.responseJson, MarriageFortuneData::class.java)
                    )
                }
                Result.failure(Exception(
                    response.body()?.message
                        ?: "八字合婚分析失败 (HTTP ${response.code()})"
                ))
            }
        } catch (e: ConnectException) {
            Log.e(TAG, "Connection failed", e)
            Result.failure(Exception(
                "无法连接到后端服务\n\n" +
                "请检查：\n" +
                "1. 后端服务是否启动\n" +
                "2. 网络连接是否正常\n" +
                "3. BACKEND_BASE_URL 配置是否正确"
            ))
        } catch (e: Exception) {
            Log.e(TAG, "getMarriageFortune error", e)
            // Recomputes the MD5 key because hash from the try block is out of scope; any stored
            // row, expired or not, is returned.
            val cached = dao.getMarriageFortune(md5(gson.toJson(request)))
            if (cached != null) {
                Log.w(TAG, "Network failed, using expired cache")
                Result.success(gson.fromJson(cached.responseJson, MarriageFortuneData::class.java))
            } else {
                Result.failure(Exception("网络请求失败: ${e.message}"))
            }
        }
    }

    // ==================== 缓存管理 ====================

    suspend fun cleanupExpiredCache() {
        // Runs the DAO cleanup on the IO dispatcher.
        withContext(Dispatchers.IO) {
            dao.cleanupExpiredData()
            // Makes the block's result Unit whatever cleanupExpiredData returns.
            Unit
        }
    }

    /**
     * Hashes the string's UTF-8 bytes and formats each of the 16 digest bytes as two lowercase hex
     * digits, giving 32 characters. A byte of -1 becomes "ff", and 10 becomes "0a".
     */
    internal fun md5(input: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(input.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * 检查应用版本更新
     */
    suspend fun checkVersion(versionCode: Int, versionName: String): Result<VersionInfo> =
        withContext(Dispatchers.IO) {
            // No cache is used. A null data field with code 0 throws and is reported through the
            // catch with the exception's message.
            try {
                val response = api.checkVersion(versionCode, versionName)
                if (response.isSuccessful && response.body()?.code == 0) {
                    Result.success(response.body()!!.data!!)
                } else {
                    Result.failure(Exception(response.body()?.message ?: "检查更新失败"))
                }
            } catch (e: Exception) {
                Log.e(TAG, "checkVersion error", e)
                Result.failure(Exception("版本检查失败: ${e.message}"))
            }
        }

    /**
     * Holds the single shared repository.
     */
    companion object {
    /**
     * Volatile makes a newly assigned instance visible to other threads before they take the lock.
     */
    @Volatile
    private var INSTANCE: CalendarRepository? = null

    // 起名缓存版本号
    internal const val NAMING_CACHE_VERSION = "v2"

    /**
     * Double-checked locking: a non-null INSTANCE is returned without locking, and the second
     * check inside synchronized stops two threads from each creating one. Using applicationContext
     * ties the singleton to the application context rather than the caller's context.
     */
    fun getInstance(context: Context): CalendarRepository {
        return INSTANCE ?: synchronized(this) {
            INSTANCE ?: CalendarRepository(context.applicationContext).also {
                INSTANCE = it
            }
        }
    }
}

}
