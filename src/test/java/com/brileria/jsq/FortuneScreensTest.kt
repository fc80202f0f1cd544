/*
 * Drives the fortune-telling, naming, wealth and marriage screens end to end under Robolectric,
 * and checks CalendarRepository's caching and error messages. Each UI test starts the app with
 * startAppWithBackend(). It opens a form from the entry screen or a feature card and submits the
 * form once per missing field to read each validation message in turn. It then compares every
 * result view with fields read from the stub answer that stubData gives for the same endpoint and
 * request fields. The small extension helpers read views and Gson objects so that expected texts
 * come straight from the JSON. The repository tests point the client at a FixedJsonServer and
 * count its requests to tell cache hits from network calls.
 */
package com.brileria.jsq

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.brileria.jsq.calendar.data.local.CalendarDatabase
import com.brileria.jsq.calendar.data.model.FortuneRequest
import com.brileria.jsq.calendar.data.model.MarriageFortuneRequest
import com.brileria.jsq.calendar.data.model.NamingRequest
import com.brileria.jsq.calendar.data.model.WealthFortuneRequest
import com.brileria.jsq.calendar.data.model.WealthType
import com.brileria.jsq.calendar.data.remote.CalendarApiClient
import com.brileria.jsq.calendar.data.repository.CalendarRepository
import com.brileria.jsq.calendar.data.repository.getCachedNaming
import com.brileria.jsq.calendar.ui.FortuneTellingActivity
import com.brileria.jsq.calendar.ui.MarriageFortuneActivity
import com.brileria.jsq.calendar.ui.MarriageFortuneResultActivity
import com.brileria.jsq.calendar.ui.NamingActivity
import com.brileria.jsq.calendar.ui.WealthFortuneActivity
import com.brileria.jsq.calendar.ui.WealthFortuneResultActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FortuneScreensTest {

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /** Submits the form and returns the message it shows. */
    private fun Activity.submitError(): String = click(R.id.btnSubmit).let { text(R.id.tvError) }
    /**
     * s and o throw when the key is missing or of another type, so a changed answer shape fails
     * the test at once.
     */
    private fun JsonObject.s(key: String) = this[key].asString
    private fun JsonObject.o(key: String) = this[key].asJsonObject
    /**
     * Joins a JSON string array the way the screens show lists: ["红","金"] gives "红、金", and with
     * sep "\n" and prefix "• " gives "• 红\n• 金".
     */
    private fun JsonObject.joined(key: String, sep: String = "、", prefix: String = "") =
        this[key].asJsonArray.joinToString(sep) { prefix + it.asString }

    /** Asserts each view's text, reporting all of them at once. */
    private fun Activity.assertTexts(expected: List<Pair<Int, String>>) =
        assertEquals(expected.map { it.second }, expected.map { text(it.first) })

    /**
     * Taps one of the entry screen's buttons and returns that screen, from which follow() takes
     * the next one.
     */
    private fun fromEntry(button: Int): CalendarEntryActivity =
        Robolectric.buildActivity(CalendarEntryActivity::class.java).setup().get().also { it.click(button) }

    /**
     * Searches the whole grid for the cardFeature view whose texts contain title and clicks it;
     * the !! makes a missing card fail the test.
     */
    private fun fromCard(title: String): FeatureGridActivity =
        Robolectric.buildActivity(FeatureGridActivity::class.java).setup().get().also { grid ->
            grid.window.decorView.find { it.id == R.id.cardFeature && title in it.texts() }!!.performClick()
        }

    /**
     * Submits the form, waits until it has started another activity, then follows to that activity
     * as cls.
     */
    private fun <T : Activity> Activity.resultScreen(cls: Class<T>): T {
        click(R.id.btnSubmit)
        waitUntil("the result screen") { shadowOf(this).peekNextStartedActivity() != null }
        return follow(this, cls)
    }

    @Test
    fun fortuneTellingChecksItsInputsAndShowsTheReading() {
        startAppWithBackend()
        val form = follow(fromEntry(R.id.buttonFortuneTelling), FortuneTellingActivity::class.java)
        // Each submitError() taps submit with one more field filled in, so the messages come out
        // in the order the form checks them: name first, then birth date.
        assertEquals("请输入姓名", form.submitError())
        form.type(R.id.etName, "张三")
        assertEquals("请选择出生日期", form.submitError())
        form.click(R.id.layoutBirthDate)
        pickDate(1990, 5, 8)
        // pickDate takes a 1-based month: 5 is shown as 5月 and sent as 05.
        assertEquals("1990年5月8日", form.text(R.id.tvBirthDate))
        // The request fields below have birth_time 07:00 for this spinner position.
        form.findViewById<Spinner>(R.id.spinnerBirthTime).setSelection(5)
        form.click(R.id.btnSubmit)
        waitUntil("the reading") { form.shown(R.id.cardResult) }

        // Reads the stub answer for this endpoint and for the fields the form filled in, and takes
        // the expected texts from it.
        val a = stubData("v1/fortune/simple",
            body = """{"name":"张三","gender":"male","birth_date":"1990-05-08","birth_time":"07:00"}""").asJsonObject
        // Zodiac and constellation share one view as "zodiac / constellation" and are fixed here
        // as literals. Lucky numbers use ", " rather than the default "、".
        form.assertTexts(listOf(R.id.tvBaZi to a.s("bazi"), R.id.tvFiveElements to a.s("five_elements"),
            R.id.tvZodiacConstellation to "马 / 金牛座", R.id.tvFateSummary to a.s("fate_summary"),
            R.id.tvLuckyNumbers to a.joined("lucky_numbers", ", ")))
        // Once a reading is shown, the error line must be hidden.
        assertTrue(!form.shown(R.id.tvError))
    }

    @Test
    fun namingChecksItsInputsAndShowsTheSuggestedNames() {
        startAppWithBackend()
        val form = follow(fromEntry(R.id.buttonNaming), NamingActivity::class.java)
        assertEquals("请输入姓氏", form.submitError())
        form.type(R.id.etSurname, "李")
        assertEquals("请选择出生日期", form.submitError())
        form.click(R.id.layoutBirthDate)
        pickDate(2020, 3, 15)
        // The second radio button and style index 1 match gender female and style modern in the
        // fields below.
        form.findViewById<RadioGroup>(R.id.rgGender).getChildAt(1).performClick()
        form.findViewById<Spinner>(R.id.spinnerStyle).setSelection(1)
        form.click(R.id.btnSubmit)
        waitUntil("the names") { form.shown(R.id.cardResult) }

        val names = stubData("v1/naming/generate", body = """{"surname":"李","gender":"female",
            "birth_date":"2020-03-15","style":"modern","count":10}""").asJsonObject["names"].asJsonArray.map { it.asJsonObject }
        assertEquals("推荐名字（10个）", form.text(R.id.tvResultTitle))
        // items() gives the RecyclerView's row views; their names must equal the stub's names in
        // the same order.
        val rows = form.findViewById<RecyclerView>(R.id.rvNames).items()
        assertEquals(names.map { it.s("name") }, rows.map { it.findViewById<TextView>(R.id.tvName).text.toString() })
        // Tapping the first row shows a toast with the chosen name.
        rows[0].performClick()
        assertEquals("已选择: ${names[0].s("name")}", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun wealthFortuneFromItsCardShowsEverySectionOfTheAnswer() {
        startAppWithBackend()
        // This form is reached through its card on the feature grid, not from the entry screen.
        val form = follow(fromCard("一生财运"), WealthFortuneActivity::class.java)
        assertEquals("请输入姓名", form.submitError())
        form.type(R.id.etName, "王五")
        assertEquals("请选择出生日期", form.submitError())
        form.click(R.id.layoutBirthDate)
        pickDate(1988, 8, 8)
        // Spinner index 9 and the birthplace match birthTime 15:00 and birthPlace 武汉 below; this
        // endpoint's fields are camelCase, unlike the snake_case of the others.
        form.findViewById<Spinner>(R.id.spinnerBirthTime).setSelection(9)
        form.type(R.id.etBirthPlace, "武汉")
        // The answer appears on a separate result screen, so every text is checked there.
        val result = form.resultScreen(WealthFortuneResultActivity::class.java)

        val a = stubData("wealth-fortune/analyze", body = """{"name":"王五","gender":"male","birthDate":"1988-08-08",
            "birthTime":"15:00","birthPlace":"武汉"}""").asJsonObject
        // Scores are shown with 分 appended, e.g. a wealth_score of 77 shows as 77分.
        val expected = mutableListOf(R.id.tvWealthScore to "${a["wealth_score"].asInt}分", R.id.tvBaZi to a.s("bazi"),
            R.id.tvFiveElements to a.s("five_elements"), R.id.tvWealthElement to a.s("wealth_element"),
            R.id.tvZodiac to a.s("zodiac"), R.id.tvSummary to a.s("summary"))
        // Each life stage fills four views in this order: title with the age range in parentheses,
        // description, score with 分, and advice. zip pairs each view id with its text.
        mapOf("youth" to listOf(R.id.tvYouthTitle, R.id.tvYouthDesc, R.id.tvYouthScore, R.id.tvYouthAdvice),
            "middle" to listOf(R.id.tvMiddleTitle, R.id.tvMiddleDesc, R.id.tvMiddleScore, R.id.tvMiddleAdvice),
            "elder" to listOf(R.id.tvElderTitle, R.id.tvElderDesc, R.id.tvElderScore, R.id.tvElderAdvice)
        ).forEach { (key, ids) ->
            val stage = a.o("life_stages").o(key)
            expected += ids.zip(listOf("${stage.s("title")} (${stage.s("age_range")})", stage.s("description"),
                "${stage["score"].asInt}分", stage.s("advice")))
        }
        val main = a.o("wealth_types").o("regular_income")
        val side = a.o("wealth_types").o("windfall")
        val lucky = a.o("lucky_elements")
        val invest = a.o("investment_advice")
        expected += listOf(
            R.id.tvMainWealthStrength to WealthType(score = main["score"].asInt, description = "").strength,
            R.id.tvMainWealthDesc to main.s("description"), R.id.tvMainWealthAdvice to main.s("advice"),
            R.id.tvSideWealthStrength to WealthType(score = side["score"].asInt, description = "").strength,
            R.id.tvSideWealthDesc to side.s("description"), R.id.tvSideWealthAdvice to side.s("advice"),
            R.id.tvLuckyColors to lucky.joined("colors"), R.id.tvLuckyDirections to lucky.joined("directions"),
            R.id.tvLuckyNumbers to lucky.joined("numbers"), R.id.tvLuckyIndustries to lucky.joined("items"),
            R.id.tvSuitableInvestments to invest.joined("suitable", "\n", "• "),
            R.id.tvAvoidInvestments to invest.joined("avoid", "\n", "• "),
            R.id.tvBestTiming to invest.s("best_timing"), R.id.tvStrategy to invest.s("strategy"))
        result.assertTexts(expected)

        // For each child row of a container, reads the given text views, giving one list of
        // strings per row.
        fun rows(id: Int, vararg fields: Int) = result.findViewById<LinearLayout>(id).let { l ->
            (0 until l.childCount).map { i -> fields.map { l.getChildAt(i).findViewById<TextView>(it).text.toString() } }
        }
        // Peak periods show period and type joined by " - " in one view; risk warnings show
        // period, risk_type and advice in separate views.
        assertEquals(a["peak_periods"].asJsonArray.map { it.asJsonObject }.map {
            listOf("${it.s("period")} - ${it.s("type")}", it.s("description"), it.s("advice"))
        }, rows(R.id.layoutPeakPeriods, R.id.tvPeriod, R.id.tvDescription, R.id.tvAdvice))
        assertEquals(a["risk_warnings"].asJsonArray.map { it.asJsonObject }.map {
            listOf(it.s("period"), it.s("risk_type"), it.s("advice"))
        }, rows(R.id.layoutRiskWarnings, R.id.tvPeriod, R.id.tvRisk, R.id.tvAdvice))
    }

    @Test
    fun marriageFortuneFromItsCardChecksBothPersonsAndShowsTheMatch() {
        startAppWithBackend()
        val form = follow(fromCard("八字合婚"), MarriageFortuneActivity::class.java)
        // The messages are collected and compared in one assertion, so a failure shows the whole
        // validation order: male name, male date, female name, female date.
        val checks = mutableListOf(form.submitError())
        form.type(R.id.etMaleName, "张伟")
        checks += form.submitError()
        form.click(R.id.layoutMaleBirthDate)
        pickDate(1990, 3, 5)
        checks += form.submitError()
        form.type(R.id.etFemaleName, "李娜")
        checks += form.submitError()
        assertEquals(listOf("请输入男方姓名", "请选择男方出生日期", "请输入女方姓名", "请选择女方出生日期"), checks)
        form.click(R.id.layoutFemaleBirthDate)
        pickDate(1992, 11, 20)
        // Only the male birth time is chosen; the request fields below have male_birth_time 03:00
        // and no female time.
        form.findViewById<Spinner>(R.id.spinnerMaleBirthTime).setSelection(3)
        val result = form.resultScreen(MarriageFortuneResultActivity::class.java)

        val a = stubData("marriage-fortune/analyze", body = """{"male_name":"张伟","male_birth_date":"1990-03-05",
            "male_birth_time":"03:00","female_name":"李娜","female_birth_date":"1992-11-20"}""").asJsonObject
        val expected = mutableListOf(R.id.tvMarriageScore to "${a["marriage_score"].asInt}分", R.id.tvSummary to a.s("summary"))
        for ((key, ids) in mapOf(
            "male_info" to listOf(R.id.tvMaleBaZi, R.id.tvMaleFiveElements, R.id.tvMaleDayMaster, R.id.tvMaleZodiac),
            "female_info" to listOf(R.id.tvFemaleBaZi, R.id.tvFemaleFiveElements, R.id.tvFemaleDayMaster, R.id.tvFemaleZodiac))) {
            val p = a.o(key)
            expected += ids.zip(listOf(p.s("bazi"), p.s("five_elements"),
                "${p.s("day_master")} (${p.s("day_master_strength")})", p.s("zodiac")))
        }
        // Zodiac compatibility shows its relationship text where the other two show a score with
        // 分.
        val c = a.o("compatibility_analysis")
        expected += listOf(
            R.id.tvElementScore to "${c.o("element_compatibility")["score"].asInt}分",
            R.id.tvElementCompatibility to c.o("element_compatibility").s("description"),
            R.id.tvZodiacScore to c.o("zodiac_compatibility").s("relationship"),
            R.id.tvZodiacCompatibility to c.o("zodiac_compatibility").s("description"),
            R.id.tvPalaceScore to "${c.o("palace_compatibility")["score"].asInt}分",
            R.id.tvPalaceCompatibility to c.o("palace_compatibility").s("description"))
        // Marriage life stages fill only title and description; the stage score view stays hidden,
        // as the last assertion checks.
        for ((key, ids) in mapOf("youth" to (R.id.tvYouthTitle to R.id.tvYouthDesc),
            "middle" to (R.id.tvMiddleTitle to R.id.tvMiddleDesc), "elder" to (R.id.tvElderTitle to R.id.tvElderDesc))) {
            val stage = a.o("life_stages").o(key)
            expected += listOf(ids.first to "${stage.s("title")} (${stage.s("age_range")})", ids.second to stage.s("description"))
        }
        val traits = a.o("spouse_traits")
        val quality = a.o("marriage_quality")
        val lucky = a.o("lucky_elements")
        val advice = a.o("marriage_advice")
        expected += listOf(
            R.id.tvSpouseAppearance to traits.s("appearance"), R.id.tvSpousePersonality to traits.s("personality"),
            R.id.tvSpouseCareer to traits.s("career"), R.id.tvSpouseBackground to traits.s("family_background"),
            R.id.tvHarmony to quality.s("harmony"), R.id.tvCommunication to quality.s("communication"),
            R.id.tvIntimacy to quality.s("intimacy"), R.id.tvFinancialCompatibility to quality.s("financial_compatibility"),
            R.id.tvLuckyColors to lucky.joined("colors"), R.id.tvLuckyDirections to lucky.joined("directions"),
            R.id.tvLuckyDates to lucky.joined("dates"),
            R.id.tvCompatibleZodiacs to a.joined("compatible_zodiacs"), R.id.tvIncompatibleZodiacs to a.joined("incompatible_zodiacs"),
            R.id.tvRelationshipAdvice to advice.joined("relationship_tips", "\n", "• "),
            R.id.tvConflictResolution to advice.joined("conflict_resolution", "\n", "• "),
            R.id.tvEnhancementMethods to advice.joined("enhancement_methods", "\n", "• "))
        result.assertTexts(expected)
        // Best marriage years are separate child views, each prefixed with "• ", read in order
        // through texts().
        assertEquals(a["best_marriage_years"].asJsonArray.map { "• ${it.asString}" },
            result.findViewById<View>(R.id.layoutBestMarriageYears).texts())
        assertTrue(!result.shown(R.id.tvYouthScore))
    }

    @Test
    fun resultScreensLevelsAtTheirThresholds() {
        // Builds each result screen directly with a data_json extra, skipping the form and the
        // network.
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        fun level(cls: Class<out Activity>, json: String) =
            Robolectric.buildActivity(cls, Intent(app, cls).putExtra("data_json", json)).setup().get().text(R.id.tvScoreLevel)
        // Each band's lower edge and the value just below it: 90 and over gets the top label, then
        // 80–89, 70–79 and 60–69, and under 60 the lowest, so 89 and 80 share a label.
        val edges = listOf(90, 89, 80, 79, 70, 69, 60, 59)
        assertEquals(listOf("极佳", "优秀", "优秀", "良好", "良好", "中等", "中等", "一般"),
            edges.map { level(WealthFortuneResultActivity::class.java, """{"wealth_score":$it}""") })
        assertEquals(listOf("天作之合", "非常匹配", "非常匹配", "比较匹配", "比较匹配", "一般匹配", "一般匹配", "需要磨合"),
            edges.map { level(MarriageFortuneResultActivity::class.java, """{"marriage_score":$it}""") })

        // no data_json: the screen says so and closes
        val empty = Robolectric.buildActivity(WealthFortuneResultActivity::class.java).setup().get()
        assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast())
        assertTrue(empty.isFinishing)
    }

    /**
     * copy() yields equal but separate objects, so a cache hit depends on the request's content,
     * not on the object being reused.
     */
    private val fortune = FortuneRequest("张三", "male", "1990-05-08", "07:00", null)
    private val wealth = WealthFortuneRequest("王五", "male", "1988-08-08", null, null)
    private val marriage = MarriageFortuneRequest("张伟", "1990-03-05", null, "李娜", "1992-11-20", null)
    private val naming = NamingRequest("李", "female", "2020-03-15", null, "modern")

    @Test
    fun aRepeatedRequestIsServedFromTheCacheWithoutARequest() = FixedJsonServer().use { server ->
        val app = startAppWithBackend(server.baseUrl)
        val repo = CalendarRepository.getInstance(app)
        val dao = CalendarDatabase.getInstance(app).calendarDao()
        // Sets the server to answer with code 0 and the given data inside the code/message/data
        // envelope the repository reads.
        fun answer(data: Any) { server.body = Gson().toJson(mapOf("code" to 0, "message" to "ok", "data" to data)) }
        runBlocking {
            answer(mapOf("bazi" to "庚午 辛巳 庚辰 庚辰", "five_elements" to "金4", "zodiac" to "马",
                "constellation" to "金牛座", "fate_summary" to "s"))
            // Two equal requests but only one server request: the second is served from the cache.
            repeat(2) { assertEquals("庚午 辛巳 庚辰 庚辰", repo.getFortune(fortune.copy()).getOrThrow().baZi) }
            assertEquals(1, server.requests.get())
            // A different name gives a different cache key and a new request.
            repo.getFortune(fortune.copy(name = "李四"))
            assertEquals(2, server.requests.get())
            // a row past its time is asked for again
            val key = repo.md5(repo.gson.toJson(fortune))
            dao.insertFortune(dao.getFortune(key)!!.copy(expiresAt = System.currentTimeMillis() - 1))
            repo.getFortune(fortune)
            assertEquals(3, server.requests.get())

            answer(mapOf("wealth_score" to 77))
            // Each of the remaining three kinds makes two calls but only one request, giving 3 + 3
            // = 6 requests in total.
            repeat(2) { assertEquals(77, repo.getWealthFortune(wealth.copy()).getOrThrow().wealthScore) }
            answer(mapOf("marriage_score" to 66))
            repeat(2) { assertEquals(66, repo.getMarriageFortune(marriage.copy()).getOrThrow().marriageScore) }
            answer(mapOf("surname" to "李", "names" to (1..10).map {
                mapOf("name" to "李$it", "given_name" to "$it", "meaning" to "m", "five_elements" to "木", "strokes" to 8, "score" to 90)
            }))
            repeat(2) { assertEquals("李1", repo.getCachedNaming(naming.copy()).getOrThrow().names[0].name) }
            assertEquals(6, server.requests.get())
        }
    }

    @Test
    fun repositoryErrorPathsGiveTheirMessages() = FixedJsonServer(status = 404).use { server ->
        val app = startAppWithBackend(server.baseUrl)
        val repo = CalendarRepository.getInstance(app)
        // Always lists the four messages in this order: fortune, naming, wealth, marriage.
        fun messages() = runBlocking {
            listOf(repo.getFortune(fortune), repo.getCachedNaming(naming), repo.getWealthFortune(wealth),
                repo.getMarriageFortune(marriage)).map { it.exceptionOrNull()!!.message!! }
        }
        // On 404 only wealth and marriage are checked: their messages start with the not-deployed
        // text and name the feature.
        val notDeployed = messages()
        assertTrue(notDeployed[2].startsWith("后端API未部署") && "一生财运API" in notDeployed[2])
        assertTrue(notDeployed[3].startsWith("后端API未部署") && "八字合婚API" in notDeployed[3])

        server.status = 200
        // A nonzero code in the envelope passes the server's message through unchanged for all
        // four calls.
        server.body = """{"code":1001,"message":"今日次数已用完","data":null}"""
        assertEquals(List(4) { "今日次数已用完" }, messages())

        server.status = 500
        // On 500 with an empty object, fortune and naming give fixed failure texts, while wealth
        // and marriage add the HTTP status.
        server.body = "{}"
        assertEquals(listOf("算命失败", "起名失败", "一生财运分析失败 (HTTP 500)", "八字合婚分析失败 (HTTP 500)"), messages())

        // use{} closes the server before its URL is returned, so the client points at a port
        // nothing answers on and every call fails to connect.
        CalendarApiClient.init(FixedJsonServer().use { it.baseUrl })
        val down = messages()
        // Without a connection, fortune and naming report a load failure, and the other two say
        // they cannot reach the backend.
        assertEquals(listOf("数据加载失败", "数据加载失败"), down.take(2))
        assertTrue(down.drop(2).all { it.startsWith("无法连接到后端服务") })
    }
}
