/*
 * Checks two pieces of request handling that need no device: pulling the JSON object out of a chat
 * client's reply, and turning weather and moon parameters into query maps and request paths.
 */
package com.brileria.jsq

import com.brileria.jsq.pictureanswer.DeepseekChatClient
import com.qweather.sdk.Api
import com.qweather.sdk.basic.Lang
import com.qweather.sdk.basic.Unit
import com.qweather.sdk.parameter.astronomy.AstronomyMoonParameter
import com.qweather.sdk.parameter.weather.WeatherParameter
import com.qweather.sdk.request.ApiWeather
import org.junit.Assert.assertEquals
import org.junit.Test

class SdkRequestTest {
    @Test
    fun extractJsonObjectFromProseAndCodeFence() {
        val client = DeepseekChatClient("key")
        // The outer braces win over the nested ones and the prose around them is dropped; a code
        // fence is stripped the same way, keeping the inner spacing as written.
        assertEquals("""{"a":{"b":1}}""", client.extractJsonObject("答案如下：{\"a\":{\"b\":1}} 以上。"))
        assertEquals("{\"x\": 2}", client.extractJsonObject("```json\n{\"x\": 2}\n```"))
    }

    @Test
    fun weatherRequestPathsAndOptionalParameters() {
        val plain = WeatherParameter("101010100")
        assertEquals(mapOf("location" to "101010100"), plain.toMap())
        // Optional lang and unit show up in the map only after they are set, each as its short
        // code.
        val full = WeatherParameter("101010100").lang(Lang.EN).unit(Unit.IMPERIAL)
        assertEquals(mapOf("location" to "101010100", "lang" to "en", "unit" to "i"), full.toMap())
        assertEquals("v7/sdk5/weather/7d", ApiWeather.instance(Api.Weather.WEATHER_7D, plain).getPath())
        assertEquals("v7/sdk5/weather/24h", ApiWeather.instance(Api.Weather.WEATHER_24H, plain).getPath())

        val moon = AstronomyMoonParameter("101010100", "20260101")
        assertEquals(setOf("location", "date"), moon.toMap().keys)
        assertEquals("zh", moon.lang(Lang.ZH_HANS).toMap()["lang"])
    }
}
