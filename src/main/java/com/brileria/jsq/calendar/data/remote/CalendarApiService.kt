package com.brileria.jsq.calendar.data.remote

import com.brileria.jsq.calendar.data.model.AlmanacResponse
import com.brileria.jsq.calendar.data.model.AuspiciousPackResponse
import com.brileria.jsq.calendar.data.model.CitiesResponse
import com.brileria.jsq.calendar.data.model.DeepAuspiciousRequest
import com.brileria.jsq.calendar.data.model.DeepAuspiciousResponse
import com.brileria.jsq.calendar.data.model.FortuneRequest
import com.brileria.jsq.calendar.data.model.FortuneResponse
import com.brileria.jsq.calendar.data.model.MarriageFortuneRequest
import com.brileria.jsq.calendar.data.model.MarriageFortuneResponse
import com.brileria.jsq.calendar.data.model.NamingRequest
import com.brileria.jsq.calendar.data.model.NamingResponse
import com.brileria.jsq.calendar.data.model.RealtimeWeatherResponse
import com.brileria.jsq.calendar.data.model.WealthFortuneRequest
import com.brileria.jsq.calendar.data.model.WealthFortuneResponse
import com.brileria.jsq.calendar.data.model.WeatherDailyResponse
import com.brileria.jsq.calendar.data.model.WeatherNowResponse
import com.brileria.jsq.update.model.VersionCheckResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 日历 API 服务接口
 * 后端地址通过 [CalendarApiClient.init] 设置
 */
interface CalendarApiService {

    /**
     * 获取指定日期的黄历数据
     */
    @GET("v1/almanac/day")
    suspend fun getAlmanac(
        @Query("date") date: String,
        @Query("cityId") cityId: String
    ): Response<AlmanacResponse>

    /**
     * 获取今日实时天气
     */
    @GET("v1/weather/now")
    suspend fun getWeatherNow(
        @Query("cityId") cityId: String
    ): Response<WeatherNowResponse>

    /**
     * 获取未来几天天气预报
     */
    @GET("v1/weather/daily")
    suspend fun getWeatherDaily(
        @Query("days") days: Int = 4,
        @Query("cityId") cityId: String
    ): Response<WeatherDailyResponse>

    /**
     * 获取吉日包
     * @param days 查询天数，默认90天
     */
    @GET("v1/auspicious/pack")
    suspend fun getAuspiciousPack(
        @Query("days") days: Int = 90,
        @Query("cityId") cityId: String
    ): Response<AuspiciousPackResponse>

    /**
     * 简易算命
     */
    @POST("v1/fortune/simple")
    suspend fun getFortune(
        @Body request: FortuneRequest
    ): Response<FortuneResponse>

    /**
     * 获取热门城市列表
     */
    @GET("v1/weather/cities/hot")
    suspend fun getHotCities(): Response<CitiesResponse>

    /**
     * 搜索城市
     */
    @GET("v1/weather/cities/search")
    suspend fun searchCities(
        @Query("keyword") keyword: String
    ): Response<CitiesResponse>

    /**
     * 分析求财运
     */
    @POST("wealth-fortune/analyze")
    suspend fun getWealthFortune(
        @Body request: WealthFortuneRequest
    ): Response<WealthFortuneResponse>

    /**
     * 分析求婚恋运
     */
    @POST("marriage-fortune/analyze")
    suspend fun getMarriageFortune(
        @Body request: MarriageFortuneRequest
    ): Response<MarriageFortuneResponse>

    /**
     * 生成起名建议
     */
    @POST("v1/naming/generate")
    suspend fun getNaming(
        @Body request: NamingRequest
    ): Response<NamingResponse>

    /**
     * 获取深度吉日
     */
    @POST("v1/auspicious/deep")
    suspend fun getDeepAuspicious(
        @Body request: DeepAuspiciousRequest
    ): Response<DeepAuspiciousResponse>

    // ==================== 版本更新接口 ====================

    /**
     * 检查应用版本更新
     * @param currentVersionCode 当前版本号
     * @param currentVersionName 当前版本名称
     * @param platform 平台类型，默认 android
     */
    @GET("v1/app/version/check")
    suspend fun checkVersion(
        @Query("versionCode") currentVersionCode: Int,
        @Query("versionName") currentVersionName: String,
        @Query("platform") platform: String = "android"
    ): Response<VersionCheckResponse>

    /**
     * 获取实时天气（含小时级 + 多日预报）
     * @param cityId 城市ID
     * @param hours 小时预报时长，默认 24
     * @param days 每日预报天数，默认 4
     * @param fresh 是否强制刷新，默认 0
     */
    @GET("v1/weather/realtime")
    suspend fun getRealtimeWeather(
        @Query("cityId") cityId: String,
        @Query("hours") hours: Int = 24,
        @Query("days") days: Int = 4,
        @Query("fresh") fresh: Int = 0
    ): Response<RealtimeWeatherResponse>
}
