/*
 * Stores and trims a local Room cache for weather, almanac entries, auspicious-day packs and
 * several fortune and naming results. Each table is written with REPLACE inserts and read by its
 * key; the almanac read matches on date_str plus city_id, and the live-weather read on city_id.
 * Weather rows expire by age since cached_at, while the other tables expire by time since
 * last_accessed. The default methods at the end combine these queries: each enforce*Limit method
 * runs a count query and then an oldest-first delete, and cleanupExpiredData runs every expiry
 * delete against one shared timestamp.
 */
package com.brileria.jsq.calendar.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brileria.jsq.calendar.data.model.AlmanacData
import com.brileria.jsq.calendar.data.model.AuspiciousPackData
import com.brileria.jsq.calendar.data.model.FortuneCacheData
import com.brileria.jsq.calendar.data.model.MarriageFortuneCacheData
import com.brileria.jsq.calendar.data.model.NamingCacheData
import com.brileria.jsq.calendar.data.model.WealthFortuneCacheData
import com.brileria.jsq.calendar.data.model.WeatherDailyData
import com.brileria.jsq.calendar.data.model.WeatherNowData

/**
 * 日历相关数据 Dao
 */
@Dao
interface CalendarDao {

    // ==================== 天气缓存 ====================

    /**
     * 插入或更新实时天气
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWeatherNow(data: WeatherNowData)

    /**
     * 查询实时天气
     */
    @Query("SELECT * FROM weather_now WHERE city_id = :cityId")
    suspend fun getWeatherNow(cityId: String): WeatherNowData?

    /**
     * 插入或更新7日天气
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWeatherDaily(data: WeatherDailyData)

    /**
     * 查询7日天气
     */
    @Query("SELECT * FROM weather_daily WHERE cache_key = :cacheKey")
    suspend fun getWeatherDaily(cacheKey: String): WeatherDailyData?

    /**
     * 删除过期天气（now: 1小时）
     */
    @Query("DELETE FROM weather_now WHERE cached_at + 3600000 < :currentTime")
    suspend fun deleteExpiredWeatherNow(currentTime: Long = System.currentTimeMillis())

    /**
     * 删除过期天气（daily: 3小时）
     */
    @Query("DELETE FROM weather_daily WHERE cached_at + 10800000 < :currentTime")
    suspend fun deleteExpiredWeatherDaily(currentTime: Long = System.currentTimeMillis())

    // ==================== 黄历缓存 ====================

    /**
     * 插入黄历
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAlmanac(data: AlmanacData)

    /**
     * 查询黄历
     */
    @Query("SELECT * FROM almanac WHERE date_str = :date AND city_id = :cityId")
    suspend fun getAlmanac(date: String, cityId: String): AlmanacData?

    /**
     * 删除过期黄历（>30天未访问）
     */
    @Query("DELETE FROM almanac WHERE last_accessed + 2592000000 < :currentTime")
    suspend fun deleteExpiredAlmanac(currentTime: Long = System.currentTimeMillis())

    /**
     * 删除最旧的黄历数据
     */
    @Query("DELETE FROM almanac WHERE cache_key IN (SELECT cache_key FROM almanac ORDER BY last_accessed ASC LIMIT :count)")
    suspend fun deleteOldestAlmanac(count: Int)

    /**
     * 获取黄历总数
     */
    @Query("SELECT COUNT(*) FROM almanac")
    suspend fun getAlmanacCount(): Int

    // ==================== 吉日包缓存 ====================

    /**
     * 插入吉日包
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAuspiciousPack(data: AuspiciousPackData)

    /**
     * 查询吉日包
     */
    @Query("SELECT * FROM auspicious_pack WHERE cache_key = :cacheKey")
    suspend fun getAuspiciousPack(cacheKey: String): AuspiciousPackData?

    /**
     * 删除过期吉日包（>30天未访问）
     */
    @Query("DELETE FROM auspicious_pack WHERE last_accessed + 2592000000 < :currentTime")
    suspend fun deleteExpiredAuspiciousPack(currentTime: Long = System.currentTimeMillis())

    // ==================== 运势缓存 ====================

    /**
     * 插入运势缓存
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFortune(data: FortuneCacheData)

    /**
     * 查询运势缓存
     */
    @Query("SELECT * FROM fortune_cache WHERE cache_key = :cacheKey")
    suspend fun getFortune(cacheKey: String): FortuneCacheData?

    /**
     * 删除过期运势（>7天未访问）
     */
    @Query("DELETE FROM fortune_cache WHERE last_accessed + 604800000 < :currentTime")
    suspend fun deleteExpiredFortune(currentTime: Long = System.currentTimeMillis())

    /**
     * 删除最旧的运势数据
     */
    @Query("DELETE FROM fortune_cache WHERE cache_key IN (SELECT cache_key FROM fortune_cache ORDER BY last_accessed ASC LIMIT :count)")
    suspend fun deleteOldestFortune(count: Int)

    /**
     * 获取运势缓存总数
     */
    @Query("SELECT COUNT(*) FROM fortune_cache")
    suspend fun getFortuneCount(): Int

    // ==================== 起名缓存 ====================

    /**
     * 插入起名缓存
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNaming(data: NamingCacheData)

    /**
     * 查询起名缓存
     */
    @Query("SELECT * FROM naming_cache WHERE cache_key = :cacheKey")
    suspend fun getNaming(cacheKey: String): NamingCacheData?

    /**
     * 删除最旧的起名数据
     */
    @Query("DELETE FROM naming_cache WHERE cache_key IN (SELECT cache_key FROM naming_cache ORDER BY last_accessed ASC LIMIT :count)")
    suspend fun deleteOldestNaming(count: Int)

    /**
     * 获取起名缓存总数
     */
    @Query("SELECT COUNT(*) FROM naming_cache")
    suspend fun getNamingCount(): Int

    // ==================== 财运缓存 ====================

    /**
     * 插入财运缓存
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWealthFortune(data: WealthFortuneCacheData)

    /**
     * 查询财运缓存
     */
    @Query("SELECT * FROM wealth_fortune_cache WHERE cache_key = :cacheKey")
    suspend fun getWealthFortune(cacheKey: String): WealthFortuneCacheData?

    /**
     * 删除最旧的财运数据
     */
    @Query("DELETE FROM wealth_fortune_cache WHERE cache_key IN (SELECT cache_key FROM wealth_fortune_cache ORDER BY last_accessed ASC LIMIT :count)")
    suspend fun deleteOldestWealthFortune(count: Int)

    /**
     * 获取财运缓存总数
     */
    @Query("SELECT COUNT(*) FROM wealth_fortune_cache")
    suspend fun getWealthFortuneCount(): Int

    // ==================== 婚姻运势缓存 ====================

    /**
     * 插入婚姻运势缓存
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMarriageFortune(data: MarriageFortuneCacheData)

    /**
     * 查询婚姻运势缓存
     */
    @Query("SELECT * FROM marriage_fortune_cache WHERE cache_key = :cacheKey")
    suspend fun getMarriageFortune(cacheKey: String): MarriageFortuneCacheData?

    /**
     * 删除最旧的婚姻运势数据
     */
    @Query("DELETE FROM marriage_fortune_cache WHERE cache_key IN (SELECT cache_key FROM marriage_fortune_cache ORDER BY last_accessed ASC LIMIT :count)")
    suspend fun deleteOldestMarriageFortune(count: Int)

    /**
     * 获取婚姻运势缓存总数
     */
    @Query("SELECT COUNT(*) FROM marriage_fortune_cache")
    suspend fun getMarriageFortuneCount(): Int

    // ==================== 上限控制 ====================

    /**
     * 强制执行黄历上限（120条）
     */
    suspend fun enforceAlmanacLimit(maxCount: Int = 120) {
        // The count comes from a separate query run before the delete, so the number removed is
        // based on the table size at this moment.
        val count = getAlmanacCount()
        // The comparison is strictly greater than, so a table holding exactly maxCount rows, or no
        // rows, is left untouched. With maxCount 0, any non-empty table is emptied.
        if (count > maxCount) {
            // The surplus is the number of rows to drop. For example, 125 almanac rows with the
            // default 120 gives 5.
            val deleteCount = count - maxCount
            // Rows are removed in ascending last_accessed order, so the least recently accessed
            // entries go first. SQL leaves the order among rows with equal last_accessed
            // unspecified, so which of those tied rows is removed is not fixed.
            deleteOldestAlmanac(deleteCount)
        }
    }

    /**
     * 强制执行运势缓存上限（50条）
     */
    suspend fun enforceFortuneLimit(maxCount: Int = 50) {
        // The fortune cap follows the same count-then-trim pattern with a default of 50. For
        // example, 53 rows gives a deleteCount of 3, removing the three entries with the smallest
        // last_accessed.
        val count = getFortuneCount()
        if (count > maxCount) {
            val deleteCount = count - maxCount
            deleteOldestFortune(deleteCount)
        }
    }

    /**
     * 强制执行起名缓存上限（30条）
     */
    suspend fun enforceNamingLimit(maxCount: Int = 30) {
        // The naming cache has the smallest default cap, 30. For example, 31 rows leads to a
        // single oldest-row deletion, and 30 or fewer rows cause no delete query at all.
        val count = getNamingCount()
        if (count > maxCount) {
            val deleteCount = count - maxCount
            deleteOldestNaming(deleteCount)
        }
    }

    /**
     * 强制执行财运缓存上限（50条）
     */
    suspend fun enforceWealthFortuneLimit(maxCount: Int = 50) {
        // The wealth fortune cap defaults to 50 and is trimmed by last_accessed in the same way as
        // the other capped tables.
        val count = getWealthFortuneCount()
        if (count > maxCount) {
            // For example, 60 rows with maxCount 50 gives deleteCount 10, which becomes the LIMIT
            // of the subquery that selects the cache_key values to delete.
            val deleteCount = count - maxCount
            deleteOldestWealthFortune(deleteCount)
        }
    }

    /**
     * 强制执行婚姻运势缓存上限（50条）
     */
    suspend fun enforceMarriageFortuneLimit(maxCount: Int = 50) {
        // The marriage fortune cap defaults to 50. Like the other enforce methods, it only trims
        // by count and does not remove expired rows; cleanupExpiredData handles expiry.
        val count = getMarriageFortuneCount()
        if (count > maxCount) {
            val deleteCount = count - maxCount
            deleteOldestMarriageFortune(deleteCount)
        }
    }

    /**
     * 清理所有过期数据
     */
    suspend fun cleanupExpiredData() {
        // One timestamp is taken once and passed to every delete, so all tables are judged against
        // the same instant instead of each call falling back to its own default
        // System.currentTimeMillis().
        val now = System.currentTimeMillis()
        // The almanac and auspicious-pack rows use a window of 2592000000 ms, which is 30 days,
        // measured from last_accessed. A row is deleted only when last_accessed plus the window is
        // strictly less than now, so a row exactly at the boundary survives.
        deleteExpiredAlmanac(now)
        deleteExpiredAuspiciousPack(now)
        // The weather tables are aged from cached_at rather than last_accessed, with a 3600000 ms
        // (1 hour) window for live weather and 10800000 ms (3 hours) for daily weather. For
        // example, cached_at 1,000,000 and now 4,600,001 gives 4,600,000 < 4,600,001, so that
        // live-weather row is deleted.
        deleteExpiredWeatherNow(now)
        deleteExpiredWeatherDaily(now)
        // The fortune, naming, wealth and marriage caches all use a 604800000 ms (7 day) window
        // from last_accessed. The called methods are declared further down the interface, which
        // Kotlin allows.
        deleteExpiredFortune(now)
        deleteExpiredNaming(now)
        deleteExpiredWealthFortune(now)
        deleteExpiredMarriageFortune(now)
    }

    /**
     * 删除过期起名缓存（>7天）
     */
    @Query("DELETE FROM naming_cache WHERE last_accessed + 604800000 < :currentTime")
    suspend fun deleteExpiredNaming(currentTime: Long = System.currentTimeMillis())

    /**
     * 删除过期财运缓存（>7天）
     */
    @Query("DELETE FROM wealth_fortune_cache WHERE last_accessed + 604800000 < :currentTime")
    suspend fun deleteExpiredWealthFortune(currentTime: Long = System.currentTimeMillis())

    /**
     * 删除过期婚姻运势缓存（>7天）
     */
    @Query("DELETE FROM marriage_fortune_cache WHERE last_accessed + 604800000 < :currentTime")
    suspend fun deleteExpiredMarriageFortune(currentTime: Long = System.currentTimeMillis())
}
