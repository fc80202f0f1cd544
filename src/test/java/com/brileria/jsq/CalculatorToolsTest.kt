/*
 * Robolectric tests of the calculator tools, each opened by openTool with its page index: the
 * basic and scientific calculators, the tax form and its result screen, and the mortgage, body-fat
 * and kinship pages. Helpers drive them by key. calc maps characters to button ids and reads the
 * result line. openHistory lays out the history dialog's list so rows can be clicked. taxResult
 * fills the form and launches the screen it starts. chain clears the kinship page and then presses
 * relatives. Expected strings are the app's exact output, with grouping separators, currency signs
 * and Chinese labels.
 */
package com.brileria.jsq

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageButton
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration
import java.util.Locale
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CalculatorToolsTest {
    /**
     * The list is indexed by digit value, so digits['7' - '0'] is button7.
     */
    private val digits = listOf(R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
        R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9)
    /**
     * Single characters stand for keys, such as 's' for sine and 'C' for clear; any other
     * non-digit character makes getValue throw.
     */
    private val keys = mapOf('+' to R.id.buttonAdd, '-' to R.id.buttonSubtract, '×' to R.id.buttonMultiply,
        '÷' to R.id.buttonDivide, '=' to R.id.buttonEquals, '(' to R.id.buttonLeftBracket,
        ')' to R.id.buttonRightBracket, '^' to R.id.buttonPower, '!' to R.id.buttonFactorial, 's' to R.id.buttonSin,
        'C' to R.id.buttonClear)

    /** Presses the keys spelled by [keystrokes] and returns the result line. */
    private fun View.calc(keystrokes: String): String {
        // Keys are pressed in order and the result line is read after the last one. A string
        // without '=' reads whatever the page shows at that moment.
        keystrokes.forEach { press(if (it.isDigit()) digits[it - '0'] else keys.getValue(it)) }
        return text(R.id.textViewResult)
    }

    /** Opens the history dialog of [page] and returns its list, laid out so its rows exist. */
    private fun openHistory(page: View): RecyclerView? {
        page.press(R.id.buttonHistory)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Returns null when the dialog has no list, which is how an empty history appears after
        // clearing.
        val list = dialog.findViewById<RecyclerView>(R.id.historyRecyclerView) ?: return null
        // An exact 600×2000 layout creates the row holders that findViewHolderForAdapterPosition
        // needs.
        list.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 2000)
        return list
    }

    @Test
    fun basicCalculatorPrecedenceErrorsAndHistoryKeptAcrossRecreation() {
        val controller = openTool(0)
        val page = controller.get().page(0)
        // Multiplication binds first: 12+3×4 = 12+12 = 24. After =, the operation line is empty.
        assertEquals("24", page.calc("12+3×4="))
        assertEquals("", page.text(R.id.textViewOperation))
        assertEquals("2", page.calc("8-2×3="))
        assertEquals("3.5", page.calc("7÷2="))
        // Results show at most six decimals: 1÷3 shows 0.333333, while 7÷2 shows just 3.5.
        assertEquals("0.333333", page.calc("1÷3="))
        // Division by zero shows 错误.
        assertEquals("错误", page.calc("5÷0="))
        assertEquals("7", page.calc("7"))
        assertEquals("7", page.text(R.id.textViewOperation))
        // the live preview, and the ± and 退格 keys (buttonPercent and buttonPlusMinus)
        page.calc("C12+5")
        // buttonPercent negates the last operand, so 12+5 becomes 12+-5.
        page.press(R.id.buttonPercent)
        assertEquals("12+-5", page.text(R.id.textViewOperation))
        // After 200 ms of looper time, the delayed preview shows 12+(-5) = 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals("7", page.text(R.id.textViewResult))
        // buttonPlusMinus removes one character per press: 12+-5 loses 5 and then -, leaving 12+.
        page.press(R.id.buttonPlusMinus, R.id.buttonPlusMinus)
        assertEquals("12+", page.text(R.id.textViewOperation))

        // History survives recreating the activity.
        controller.recreate()
        idle()
        val again = controller.get().page(0)
        val list = openHistory(again)!!
        // Four entries are kept from five presses of =: 12+3×4, 8-2×3, 7÷2 and 1÷3. The 5÷0 error
        // is not among them, and the oldest entry sits at position 3.
        assertEquals(4, list.adapter!!.itemCount)
        val oldest = list.findViewHolderForAdapterPosition(3)!!.itemView
        assertEquals("12+3×4", oldest.text(R.id.tvExpression))
        assertEquals("24", oldest.text(R.id.tvResult))
        // Clicking an entry puts its expression and result back on the page and closes the dialog.
        oldest.performClick()
        assertEquals("12+3×4", again.text(R.id.textViewOperation))
        assertEquals("24", again.text(R.id.textViewResult))
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)

        openHistory(again)
        // After clearing, the dialog has no list, only the empty-history message.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.buttonClearHistory).performClick()
        assertNull(openHistory(again))
        assertEquals("暂无计算历史记录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun basicCalculatorOperatorsDotsSignsAndResults() {
        val page = openTool(0).get().page(0)
        /** Like [calc], with '.' pressing the dot key. */
        fun calc(keystrokes: String): String {
            // Splits on '.' and presses the dot key between the parts, so 1.5+1= is 1, dot, 5+1=.
            keystrokes.split('.').forEachIndexed { i, part -> if (i > 0) page.press(R.id.buttonDot); page.calc(part) }
            return page.text(R.id.textViewResult)
        }
        // a second operator replaces the first
        assertEquals("15", calc("C5+×3="))
        // a new number after a decimal result takes its own dot
        assertEquals("3.5", calc("7÷2="))
        // 5+×3 gives 5×3 = 15, and 1.5+1 = 2.5 because the new number after the 3.5 result takes
        // its own dot. 2+3 = 5 carries into ×4 for 20, and 5+= drops the + to give 5.
        assertEquals("2.5", calc("1.5+1="))
        // the result carries into an operator pressed next
        assertEquals("20", calc("C2+3=×4="))
        // equals after a trailing operator drops it
        assertEquals("5", calc("C5+="))
        // ± twice restores the number, alone or as the last operand
        calc("C8")
        // Two presses of ± on 8 give back 8; the same holds for the last operand of 8+5.
        page.press(R.id.buttonPercent, R.id.buttonPercent)
        assertEquals("8", page.text(R.id.textViewOperation))
        calc("+5")
        page.press(R.id.buttonPercent, R.id.buttonPercent)
        assertEquals("8+5", page.text(R.id.textViewOperation))
        // a comma locale still shows a dot that later parsing reads
        val locale = Locale.getDefault()
        // Under Locale.GERMANY, 1÷3 must still read 0.333333. The finally block restores the
        // default so later tests keep their locale.
        Locale.setDefault(Locale.GERMANY)
        try {
            assertEquals("0.333333", calc("C1÷3="))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun scientificCalculatorFunctionsErrorsAndHistory() {
        val page = openTool(1).get().page(1)
        // 's' opens a sine whose argument is in degrees: sin 30° = 0.5, and 2^10 = 1024.
        assertEquals("0.5", page.calc("s30)="))
        assertEquals("1024", page.calc("2^10="))
        assertEquals("9", page.calc("C(1+2)×3="))
        assertEquals("120", page.calc("5!="))
        // 21! shows 错误, as division by zero does, while 5! shows 120.
        assertEquals("错误", page.calc("21!="))
        assertEquals("错误", page.calc("5÷0="))

        val list = openHistory(page)!!
        // Only the four successful calculations are kept, and the newest, 5!, is at position 0.
        assertEquals(4, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("5!", page.text(R.id.textViewOperation))
        assertEquals("120", page.text(R.id.textViewResult))
    }

    @Test
    fun scientificCalculatorCarriesResultsNegatesAndConvertsWholeDegreeArguments() {
        val page = openTool(1).get().page(1)
        // the preview pending from typing does not overwrite the result
        assertEquals("5", page.calc("2+3="))
        // The preview timer still pending from typing 2+3 must not overwrite the 5 after equals.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals("5", page.text(R.id.textViewResult))
        // the result carries on into an operator or a bracket, a negative one bracketed
        assertEquals("20", page.calc("×4="))
        assertEquals("60", page.calc("(1+2)="))
        // 3-8 = -5 is bracketed before ^2, so (-5)^2 = 25 rather than -25.
        assertEquals("25", page.calc("3-8=^2="))
        // an operator after a factorial or a negated number keeps them; ± keeps the typed digits
        assertEquals("122", page.calc("5!+2="))
        page.calc("5")
        // ± makes 5 into -5, and the 3 typed next is appended, giving -53.
        page.press(R.id.buttonPlusMinus)
        assertEquals("-53", page.calc("3="))
        page.calc("5")
        page.press(R.id.buttonPlusMinus)
        page.calc("+")
        assertEquals("-5+", page.text(R.id.textViewOperation))
        // ± after a binary minus negates the last number; on a signed number it drops the sign
        page.calc("C8-3")
        // ± on the 3 of 8-3 gives 8-(-3) = 11; on -5 it drops the sign, leaving 5.
        page.press(R.id.buttonPlusMinus)
        assertEquals("11", page.calc("="))
        page.calc("C-5")
        page.press(R.id.buttonPlusMinus)
        assertEquals("5", page.text(R.id.textViewOperation))
        // degrees convert a whole sum and each of nested functions
        assertEquals("1", page.calc("Cs30+60)="))
        // sin(30+60) = sin 90° = 1, so the whole sum is taken as degrees. sin(sin(30)×60) =
        // sin(0.5×60) = sin 30° = 0.5.
        assertEquals("0.5", page.calc("Css30)×60)="))
    }

    /** Fills the tax form, presses calculate and returns the result screen the form opens. */
    private fun View.taxResult(salary: String, insurance: String = "1000", child: String = "1000"): TaxResultActivity? {
        type(R.id.editTextMonthlySalary, salary)
        type(R.id.editTextMonthlyInsurance, insurance)
        type(R.id.editTextChildEducation, child)
        press(R.id.buttonCalculate)
        // The form starts the result screen with an intent; a null here means the form rejected
        // its input.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .nextStartedActivity ?: return null
        assertEquals(TaxResultActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(TaxResultActivity::class.java, intent).setup().get()
    }

    @Test
    fun taxCalculatorOpensResultWithItsFigures() {
        val page = openTool(2).get().page(2)
        val screen = page.taxResult("20000", "3000", "2000")!!
        val result = screen.window.decorView
        val ids = listOf(R.id.textViewResultMonthlySalary, R.id.textViewResultMonthlyInsurance,
            R.id.textViewResultAdditionalDeduction, R.id.textViewResultMonthlyTax, R.id.textViewResultAfterTaxSalary)
        // Taxable income is 20000 - 3000 - 2000 - 5000 = 10000, taxed at 3% of 3000 plus 10% of
        // 7000: 90 + 700 = 790. Take-home pay is 20000 - 3000 - 790 = 16210.
        val shown = listOf("20,000.00", "3,000.00", "2,000.00", "790.00", "16,210.00")
        assertEquals(shown, ids.map { result.text(it) })
        // the screen's action bar: its title, and the up arrow that closes it
        val bar = result.findViewById<Toolbar>(R.id.action_bar)
        // The result screen's action bar shows its title, and its up button finishes the screen.
        assertEquals("计算结果", bar.title)
        bar.find { it is ImageButton }!!.performClick()
        assertTrue(screen.isFinishing)

        // Given the same five figures, the fragment formats them the same way when added to any
        // host.
        val host = Robolectric.buildActivity(TaxResultActivity::class.java).setup().get()
        val fragment = TaxResultFragment.newInstance(20000.0, 3000.0, 2000.0, 790.0, 16210.0)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals(shown, ids.map { fragment.requireView().text(it) })
    }

    @Test
    fun taxBracketsAtTheirEdgesAndInputChecks() {
        val page = openTool(2).get().page(2)
        // taxable income = salary - 1000 insurance - 1000 deduction - 5000
        val taxes = listOf("7000" to "0.00", "10000" to "90.00", "10001" to "90.10",
            "19000" to "990.00", "19001" to "990.20", "87000" to "20,840.00", "87001" to "20,840.45")
        // The pairs straddle the taxable edges 3000, 12000 and 80000: one more yuan costs 0.10,
        // 0.20 and 0.45 in tax, so the rates there are 10%, 20% and 45%.
        for ((salary, tax) in taxes) {
            assertEquals(salary, tax, page.taxResult(salary)!!.window.decorView.text(R.id.textViewResultMonthlyTax))
        }
        // 7000 - 1000 insurance - 0 tax = 6000 take-home.
        assertEquals("6,000.00", page.taxResult("7000")!!.window.decorView.text(R.id.textViewResultAfterTaxSalary))

        // An empty salary starts no screen and shows the toast instead.
        assertNull(page.taxResult(""))
        assertEquals("工资薪金必须大于0", ShadowToast.getTextOfLatestToast())
        // no insurance and no special deductions are valid: 8000 - 5000 taxable
        assertEquals("90.00", page.taxResult("8000", insurance = "0", child = "")!!.window.decorView.text(R.id.textViewResultMonthlyTax))
    }

    @Test
    fun mortgageMonthlyPaymentAndInputChecks() {
        val page = openTool(3).get().page(3)
        fun mortgage(amount: String, rate: String, years: String): List<String> {
            page.type(R.id.etLoanAmount, amount)
            page.type(R.id.etAnnualRate, rate)
            page.type(R.id.etLoanYears, years)
            page.press(R.id.btnCalculateMortgage)
            return listOf(R.id.tvMonthlyPayment, R.id.tvTotalInterest, R.id.tvTotalRepayment).map { page.text(it) }
        }
        // Interest is total repayment minus the loan: 1,910,616.19 - 1,000,000 = 910,616.19.
        assertEquals(listOf("¥5,307.27", "¥910,616.19", "¥1,910,616.19"), mortgage("1000000", "4.9", "30"))
        // A zero rate splits the loan evenly: 120000 / 120 months = 1000, with no interest.
        assertEquals(listOf("¥1,000.00", "¥0.00", "¥120,000.00"), mortgage("120000", "0", "10"))

        mortgage("", "4.9", "30")
        assertEquals("贷款金额必须大于0", ShadowToast.getTextOfLatestToast())
        mortgage("100000", "", "30")
        assertEquals("请输入正确的年利率", ShadowToast.getTextOfLatestToast())
        // Rejected input, 51 years here, only shows a toast, and the figures from the last good
        // calculation stay on screen.
        assertEquals(listOf("¥1,000.00", "¥0.00", "¥120,000.00"), mortgage("100000", "4.9", "51"))
        assertEquals("贷款年限应为1到50年", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bodyFatEstimateAndOutOfRangeInputs() {
        val page = openTool(14).get().page(14)
        fun bodyFat(height: String, weight: String, age: String): String {
            page.type(R.id.heightInput, height)
            page.type(R.id.weightInput, weight)
            page.type(R.id.ageInput, age)
            return page.text(R.id.bodyFatValue) + " " + page.text(R.id.bodyFatCategory)
        }
        // The figures update as the fields are typed, without any button.
        assertEquals("18.1% 健康", bodyFat("175", "70", "30"))
        page.findViewById<Spinner>(R.id.genderSpinner).setSelection(1)
        idle()
        // The second gender entry raises the same inputs to 28.9%, 偏高.
        assertEquals("28.9% 偏高", bodyFat("175", "70", "30"))
        // 140 in the fourth weight unit gives the same 28.9% as 70 in the first unit.
        page.findViewById<Spinner>(R.id.weightUnitSpinner).setSelection(3)
        idle()
        assertEquals("28.9% 偏高", bodyFat("175", "140", "30"))

        // Zero, negative, non-numeric or empty input shows -- and the prompt to fill in all three
        // fields.
        val reset = "-- 请输入身高、体重和年龄"
        assertEquals(reset, bodyFat("0", "140", "30"))
        assertEquals(reset, bodyFat("175", "-5", "30"))
        assertEquals(reset, bodyFat("175", "140", "abc"))
        assertEquals(reset, bodyFat("175", "140", ""))
        page.findViewById<Spinner>(R.id.genderSpinner).setSelection(0)
        idle()
        // A 200 cm, 60 kg 15-year-old gets 0.0%, 偏低, and the description ends with the note for
        // minors.
        assertEquals("0.0% 偏低", bodyFat("200", "60", "15"))
        assertTrue(page.text(R.id.bodyFatDescription).endsWith("提示：当前为未成年人，体脂率估算结果仅供参考"))
    }

    /**
     * A relative's character names its button, and getValue throws on any other character.
     */
    private val kinshipButtons = mapOf('父' to R.id.btnFather, '母' to R.id.btnMother, '夫' to R.id.btnHusband,
        '妻' to R.id.btnWife, '子' to R.id.btnSon, '女' to R.id.btnDaughter, '兄' to R.id.btnBrother,
        '弟' to R.id.btnYoungerBrother, '姐' to R.id.btnSister, '妹' to R.id.btnYoungerSister)

    /** On the kinship page: clears, presses the buttons of [relatives] and returns the result line. */
    private fun View.chain(relatives: String): String {
        press(R.id.btnClear)
        relatives.forEach { press(kinshipButtons.getValue(it)) }
        return text(R.id.resultText)
    }

    @Test
    fun kinshipChainsWithAndWithoutTitle() {
        val page = openTool(15).get().page(15)
        // Chains read from me outward: father's father is 爷爷, and mother's mother is 外婆.
        assertEquals("爷爷", page.chain("父父"))
        assertEquals("我 → 父 → 父", page.text(R.id.relationshipPath))
        assertEquals("外婆", page.chain("母母"))
        assertEquals("岳父", page.chain("妻父"))
        assertEquals("侄子", page.chain("兄子"))
        assertEquals("外甥女", page.chain("妹女"))
        assertEquals("外曾祖母", page.chain("母母母"))
        // a same-generation chain past the table gets the generic title
        assertEquals("帅哥/美女", page.chain("兄妻兄"))
        // 兄妻兄 goes past the table and gets the generic title; backspace removes the last step,
        // leaving 兄妻, 嫂子.
        page.press(R.id.btnBackspace)
        assertEquals("嫂子", page.text(R.id.resultText))
        // steps the code refuses
        assertEquals("伯岳父", page.chain("妻父兄"))
        // 妻父兄 still gets a title, but adding 夫 to it, or 夫 after 夫, is refused. The path keeps
        // only the steps accepted, so it shows 我 → 夫.
        assertEquals("不支持同性关系查询", page.chain("妻父兄夫"))
        assertEquals("不支持同性关系查询", page.chain("夫夫"))
        assertEquals("我 → 夫", page.text(R.id.relationshipPath))
        // Calculate then names the kept chain 夫 as 丈夫.
        page.press(R.id.btnCalculate)
        assertEquals("丈夫", page.text(R.id.resultText))
        // A sixth 父 gives 老祖宗, while the path stays at five steps.
        page.chain("父父父父父")
        page.press(R.id.btnFather)
        assertEquals("老祖宗", page.text(R.id.resultText))
        assertEquals("我 → 父 → 父 → 父 → 父 → 父", page.text(R.id.relationshipPath))
        // An empty chain is just 我.
        assertEquals("我", page.chain(""))
    }

    @Test
    fun kinshipReverseNamesMeByTheOtherGeneration() {
        val page = openTool(15).get().page(15)
        // Reverse names me from the other side: a relative one generation up calls me 儿子/女儿, and
        // one down calls me 父母.
        val reverse = mapOf("父" to "儿子/女儿", "父父" to "孙/孙女", "子" to "父母", "子子" to "祖父母")
        for ((relatives, me) in reverse) {
            page.chain(relatives)
            page.press(R.id.btnReverse)
            assertEquals(relatives, "对方称呼我：$me", page.text(R.id.resultText))
        }
    }

    @Test
    fun kinshipTitlesBeyondTheTableNameTheirOwnGeneration() {
        val page = openTool(15).get().page(15)
        // Titles past the table come from the generation reached. Five fathers up is 天祖父. 父兄子子 and
        // 母兄女子 both end one generation below me, giving 子女辈子. 夫母兄 ends one above, giving 父母辈父.
        val titles = mapOf("父父父父父" to "天祖父", "父兄子子" to "子女辈子", "母兄女子" to "子女辈子",
            "夫母兄" to "父母辈父")
        for ((relatives, title) in titles) assertEquals(relatives, title, page.chain(relatives))
    }
}
