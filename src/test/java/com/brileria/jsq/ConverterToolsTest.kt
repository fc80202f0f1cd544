/*
 * Robolectric tests for the converter tools: currency rates, number bases, Chinese uppercase
 * amounts and unit converters. Each test opens the tool with openTool(n) and works on page(n). It
 * sets inputs by selecting spinner positions, typing and pressing views, then compares the
 * displayed result texts and the latest toast.
 */
package com.brileria.jsq

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.View.MeasureSpec
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ConverterToolsTest {
    /**
     * Selects a Spinner entry by its zero-based position.
     */
    private fun View.select(id: Int, position: Int) = findViewById<Spinner>(id).setSelection(position)

    @Test
    fun exchangeRatesFromTheServiceTable() {
        val page = openTool(4).get().page(4)
        // The rate table loads asynchronously, so this polls for up to ten seconds of real time,
        // idling between short sleeps, until the rate line is filled.
        val deadline = System.currentTimeMillis() + 10_000
        while (page.text(R.id.textViewRate).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        assertEquals("1 CNY = 0.1381 USD", page.text(R.id.textViewRate))
        assertEquals("0.138", page.text(R.id.textViewResult))

        // Positions 1 and 2 switch to USD to CNY, as the rate line confirms, so 100 typed gives
        // 100 × 7.24 = 724.
        page.select(R.id.spinnerFromCurrency, 1)
        page.select(R.id.spinnerToCurrency, 2)
        page.type(R.id.editTextAmount, "100")
        assertEquals("724", page.text(R.id.textViewResult))
        assertEquals("1 USD = 7.24 CNY", page.text(R.id.textViewRate))

        val rates = page.findViewById<RecyclerView>(R.id.recyclerViewRates)
        // The list is measured and laid out tall enough for its rows to be bound;
        // findViewHolderForAdapterPosition returns null for rows that are not bound.
        rates.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY))
        rates.layout(0, 0, 600, 3000)
        assertEquals(11, rates.adapter!!.itemCount)
        val row = rates.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals(listOf("CNY", "¥ 人民币", "7.24"),
            listOf(row.text(R.id.tvCurrencyCode), row.text(R.id.tvCurrencyName), row.text(R.id.tvRate)))
    }

    @Test
    fun numberBasesAndInvalidDigits() {
        val page = openTool(5).get().page(5)
        val outputs = listOf(R.id.textViewBinary, R.id.textViewOctal, R.id.textViewDecimal, R.id.textViewHex)
        // Binary output is grouped in fours from the right. Hex input "1a" is 26, shown as "1
        // 1010", 32 and 1A.
        page.type(R.id.editTextInput, "255")
        assertEquals(listOf("1111 1111", "377", "255", "FF"), outputs.map { page.text(it) })
        page.press(R.id.radioHexInput)
        page.type(R.id.editTextInput, "1a")
        assertEquals(listOf("1 1010", "32", "26", "1A"), outputs.map { page.text(it) })

        page.press(R.id.radioBinaryInput)
        page.type(R.id.editTextInput, "12")
        // A digit outside the chosen base sets all four outputs to 错误 and shows a toast.
        assertEquals(List(4) { "错误" }, outputs.map { page.text(it) })
        assertEquals("输入的数值不符合二进制格式", ShadowToast.getTextOfLatestToast())
        page.press(R.id.radioDecimalInput)
        // A 20-digit decimal is rejected with the out-of-range toast instead of converting.
        page.type(R.id.editTextInput, "99999999999999999999")
        assertEquals("输入的数值超出范围或格式错误", ShadowToast.getTextOfLatestToast())
        // Clearing resets every output to "0".
        page.press(R.id.buttonClear)
        assertEquals(List(4) { "0" }, outputs.map { page.text(it) })
    }

    @Test
    fun chineseUppercaseAmountsAndLimits() {
        val page = openTool(6).get().page(6)
        fun upper(amount: String): String {
            page.type(R.id.inputAmount, amount)
            page.press(R.id.convertButton)
            return page.text(R.id.resultText)
        }
        assertEquals("壹仟贰佰叁拾肆元伍角陆分", upper("1234.56"))
        page.press(R.id.copyButton)
        val clipboard = page.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("壹仟贰佰叁拾肆元伍角陆分", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Runs of zero digits collapse to a single 零: 100000001 gives 壹亿零壹元整, and 1050.05 puts 零
        // both for the missing hundreds and for the missing 角.
        assertEquals("壹亿零壹元整", upper("100000001"))
        assertEquals("壹仟零伍拾元零伍分", upper("1050.05"))
        assertEquals("零元整", upper("0"))
        // 999999999999.99 is the largest accepted amount; 1000000000000 gets the too-large error.
        assertEquals("玖仟玖佰玖拾玖亿玖仟玖佰玖拾玖万玖仟玖佰玖拾玖元玖角玖分", upper("999999999999.99"))
        assertEquals("错误：金额过大，最大支持999999999999.99", upper("1000000000000"))
        assertEquals("错误：金额不能为负数", upper("-1"))
        assertEquals("错误：请输入有效的数字格式", upper("1.2.3"))
        // After an error there is nothing to copy, so the error text never reaches the clipboard.
        page.press(R.id.copyButton)
        assertEquals("没有可复制的结果", ShadowToast.getTextOfLatestToast())
        upper("")
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast())
        assertEquals("请输入金额后点击转换", page.text(R.id.resultText))
    }

    @Test
    fun unitConvertersConvertTypedValues() {
        val activity = openTool(7).get()
        // Spinners change only when a position is given, so earlier selections and swaps carry
        // over between calls on the same page.
        fun convert(n: Int, value: String, from: Int? = null, to: Int? = null): String {
            val page = activity.page(n)
            from?.let { page.select(R.id.fromUnitSpinner, it) }
            to?.let { page.select(R.id.toUnitSpinner, it) }
            page.type(R.id.inputValue, value)
            return page.text(R.id.outputValue)
        }
        // length: 米 -> 英尺 by default; 千米 -> 里
        assertEquals("3.28084", convert(7, "1"))
        // Positions 4 and 13 pick 千米 and 里, where 1 千米 is 2 里. Swapping reverses them, giving 0.5.
        assertEquals("2", convert(7, "1", from = 4, to = 13))
        activity.page(7).press(R.id.swapIcon)
        assertEquals("0.5", convert(7, "1"))
        // Non-numeric input shows 输入错误, while empty input shows 0.
        assertEquals("输入错误", convert(7, "abc"))
        assertEquals("0", convert(7, ""))
        // area: 平方米 -> 亩 by default; 公顷 -> 平方米
        assertEquals("15", convert(8, "10000"))
        // Results use thousands separators, as in 10,000.
        assertEquals("10,000", convert(8, "1", from = 4, to = 3))
        // volume 升 -> 毫升, temperature °C -> °F / K, speed km/h -> m/s, time h -> min, weight kg -> lb
        assertEquals("2,000", convert(9, "2"))
        // 100 °C is 212 °F or 373.15 K, and −40 is the same in both scales.
        assertEquals("212", convert(10, "100"))
        assertEquals("373.15", convert(10, "100", to = 2))
        assertEquals("-40", convert(10, "-40", to = 1))
        assertEquals("10", convert(11, "36"))
        assertEquals("120", convert(12, "2"))
        assertEquals("4.409245", convert(13, "2"))
        assertEquals("0.5", convert(13, "1", from = 18, to = 6))
    }
}
