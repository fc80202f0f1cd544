/*
 * Opens the tools pager the way the feature grid does and checks that each of its sixteen pages
 * holds the right fragment and title. The top-level helpers are shared across tests. openTool
 * builds the activity with an optional start index and drains the looper, page finds a page by the
 * "f" plus index tag that ViewPager2 gives its fragments, and text, type and press are short view
 * shortcuts.
 */
package com.brileria.jsq

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Opens the tools pager as the feature grid does, with FEATURE_INDEX [index] when given. */
fun openTool(index: Int?): ActivityController<WeChatMainActivity> {
    val intent = Intent(ApplicationProvider.getApplicationContext(), WeChatMainActivity::class.java)
    // With null no extra is added, and the pager starts on page 0.
    index?.let { intent.putExtra("FEATURE_INDEX", it) }
    // Idling after setup runs work the activity posted while starting, so the pager already sits
    // on its index when the caller looks.
    return Robolectric.buildActivity(WeChatMainActivity::class.java, intent).setup().also { idle() }
}

/** The view of page [n] as the pager holds it (it keeps every page alive). */
fun WeChatMainActivity.page(n: Int): View = supportFragmentManager.findFragmentByTag("f$n")!!.requireView()

fun idle() = shadowOf(Looper.getMainLooper()).idle()
fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
fun View.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
fun View.press(vararg ids: Int) = ids.forEach { findViewById<View>(it).performClick() }

@RunWith(RobolectricTestRunner::class)
class ToolsPagerTest {
    @Test
    fun opensAtFeatureIndexWithItsTitleAndTopBarActions() {
        // Titles and fragment classes are listed in page order; entry n of each list must match
        // page n.
        val titles = listOf("基础计算器", "科学计算器", "个税计算器", "房贷计算器", "汇率转换", "进制转换",
            "大写金额", "长度转换", "面积转换", "体积转换", "温度转换", "速度转换", "时间转换", "重量转换",
            "体脂率测量", "亲戚称呼")
        val pages = listOf(CalculatorFragment::class, ScientificCalculatorFragment::class,
            TaxCalculatorFragment::class, MortgageCalculatorFragment::class, ExchangeRateFragment::class,
            NumberBaseConverterFragment::class, ChineseAmountFragment::class, LengthConverterFragment::class,
            AreaConverterFragment::class, VolumeConverterFragment::class, TemperatureConverterFragment::class,
            SpeedConverterFragment::class, TimeConverterFragment::class, WeightConverterFragment::class,
            BodyFatCalculatorFragment::class, RelationshipCalculatorFragment::class)
        val atIndex = openTool(15).get()
        val pager = atIndex.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(15, pager.currentItem)
        assertEquals("亲戚称呼", atIndex.window.decorView.text(R.id.txtTitle))
        // Swiping is disabled, so pages change only through setCurrentItem.
        assertFalse(pager.isUserInputEnabled)
        for (n in titles.indices) {
            // The jump is made without animation and followed by an idle, so the title has updated
            // before it is read.
            pager.setCurrentItem(n, false)
            idle()
            assertEquals(titles[n], atIndex.window.decorView.text(R.id.txtTitle))
            // The fragment is looked up by the pager's tag, which fails here if page n was never
            // created.
            assertTrue("page $n", pages[n].isInstance(atIndex.supportFragmentManager.findFragmentByTag("f$n")))
        }

        val activity = openTool(null).get()
        assertEquals(0, activity.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertEquals("基础计算器", activity.window.decorView.text(R.id.txtTitle))
        activity.findViewById<View>(R.id.btnSettings).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(activity.isFinishing)
    }
}
