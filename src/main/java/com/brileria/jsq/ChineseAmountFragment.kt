/*
 * Converts a typed amount into the uppercase Chinese form used on financial documents and lets the
 * user copy it. Clicking convert validates the text, rounds it to two decimals and passes it to
 * convertToChineseAmount. That method splits the value into whole yuan, handled by
 * convertIntegerPart and convertSection in groups of four digits, and jiao/fen, handled by
 * convertDecimalPart. The result view also holds state: copyResult decides whether there is
 * anything to copy by comparing its text with the placeholder and the error prefix.
 */
package com.brileria.jsq

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.math.BigDecimal
import java.math.RoundingMode

class ChineseAmountFragment : Fragment() {

    private lateinit var inputAmount: EditText
    private lateinit var resultText: TextView
    private lateinit var convertButton: Button
    private lateinit var copyButton: Button

    // 中文数字
    private val chineseDigits = arrayOf("零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖")
    /**
     * Indexed by digit position within a four-digit group; index 0 is empty because the units
     * digit takes no unit.
     */
    private val integerUnits = arrayOf("", "拾", "佰", "仟")
    /**
     * Indexed by group number counting from the right; the amount cap means that index 2 is the
     * highest reached.
     */
    private val bigUnits = arrayOf("", "万", "亿", "万亿")
    private val decimalUnits = arrayOf("角", "分")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_chinese_amount, container, false)

        initViews(view)
        setupListeners()

        return view
    }

    private fun initViews(view: View) {
        inputAmount = view.findViewById(R.id.inputAmount)
        resultText = view.findViewById(R.id.resultText)
        convertButton = view.findViewById(R.id.convertButton)
        copyButton = view.findViewById(R.id.copyButton)
    }

    private fun setupListeners() {
        convertButton.setOnClickListener {
            convertAmount()
        }

        copyButton.setOnClickListener {
            copyResult()
        }

        // 实时输入验证
        inputAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Clearing the field resets the result to the placeholder, which copyResult then
            // treats as nothing to copy; non-empty edits leave the last result in place until
            // convert is pressed again.
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    resultText.text = "请输入金额后点击转换"
                    resultText.setTextColor(resources.getColor(R.color.text_secondary, null))
                }
            }
        })
    }

    private fun convertAmount() {
        val input = inputAmount.text.toString().trim()

        if (input.isEmpty()) {
            Toast.makeText(context, "请输入金额", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            // Throws NumberFormatException for text that is not a decimal number, which is handled
            // below; exponent forms such as 1E3 are accepted.
            val amount = BigDecimal(input)

            if (amount < BigDecimal.ZERO) {
                resultText.text = "错误：金额不能为负数"
                resultText.setTextColor(resources.getColor(android.R.color.holo_red_dark, null))
                return
            }

            // The cap keeps the whole part below 10^12, that is, within three four-digit groups.
            if (amount >= BigDecimal("1000000000000")) {
                resultText.text = "错误：金额过大，最大支持999999999999.99"
                resultText.setTextColor(resources.getColor(android.R.color.holo_red_dark, null))
                return
            }

            // 处理小数点后两位
            val scaledAmount = amount.setScale(2, RoundingMode.HALF_UP)
            // The input was rounded half up to two places just above, so 1.995 becomes 2.00 and
            // converts to 贰元整.
            val chineseAmount = convertToChineseAmount(scaledAmount)

            resultText.text = chineseAmount
            resultText.setTextColor(resources.getColor(R.color.text_primary, null))

        } catch (e: NumberFormatException) {
            resultText.text = "错误：请输入有效的数字格式"
            resultText.setTextColor(resources.getColor(android.R.color.holo_red_dark, null))
        }
    }

    private fun convertToChineseAmount(amount: BigDecimal): String {
        if (amount.compareTo(BigDecimal.ZERO) == 0) {
            return "零元整"
        }

        val result = StringBuilder()

        // 分离整数和小数部分
        val integerPart = amount.toLong()
        // With scale 2, subtracting the whole part and multiplying by 100 leaves the cents as 0 to
        // 99; for 12.05 the whole part is 12 and this value is 5.
        val decimalPart = amount.subtract(BigDecimal(integerPart)).multiply(BigDecimal(100)).toInt()

        // 转换整数部分
        if (integerPart > 0) {
            result.append(convertIntegerPart(integerPart))
            result.append("元")
        } else {
            // An amount below one yuan, such as 0.5, gives 零元伍角.
            result.append("零元")
        }

        // 转换小数部分
        if (decimalPart > 0) {
            // Any nonzero cents replace 整, so 整 only follows an amount with no jiao and no fen.
            result.append(convertDecimalPart(decimalPart))
        } else {
            result.append("整")
        }

        return result.toString()
    }

    /**
     * Works from the lowest four-digit group upward, prepending each group's text and its big
     * unit. An all-zero group above the lowest adds a single 零 unless the text already starts with
     * one. For 100000005, group 5 gives 零伍, group 0 adds nothing because the text starts with 零,
     * and group 1 prepends 壹亿, giving 壹亿零伍.
     */
    private fun convertIntegerPart(integer: Long): String {
        if (integer == 0L) return ""

        val result = StringBuilder()
        var num = integer
        var bigUnitIndex = 0
        var lastZero = false

        while (num > 0) {
            val sectionValue = (num % 10000).toInt()

            if (sectionValue != 0) {
                val sectionStr = convertSection(sectionValue)
                result.insert(0, bigUnits[bigUnitIndex])
                result.insert(0, sectionStr)
                lastZero = false
            } else {
                if (bigUnitIndex > 0 && !lastZero && result.isNotEmpty() && result[0] != '零') {
                    result.insert(0, "零")
                    lastZero = true
                }
            }

            num /= 10000
            bigUnitIndex++
        }

        // 清理多余的零
        var finalResult = result.toString()
        // convertSection puts a leading 零 on any group whose top digits are zero, as when 12 gives
        // 零壹拾贰. That is right inside the number but not at its start, so it is stripped here,
        // along with any 零 at the end.
        while (finalResult.startsWith("零")) {
            finalResult = finalResult.substring(1)
        }
        while (finalResult.endsWith("零")) {
            finalResult = finalResult.substring(0, finalResult.length - 1)
        }

        return finalResult
    }

    /**
     * Converts 1 to 9999 digit by digit from the thousands place down. A zero only sets a flag,
     * and the next nonzero digit writes one 零 before itself, so runs of zeros collapse and
     * trailing zeros vanish: 1005 gives 壹仟零伍 and 1000 gives 壹仟.
     */
    private fun convertSection(section: Int): String {
        if (section == 0) return ""

        val result = StringBuilder()
        var num = section
        var position = integerUnits.size - 1
        var lastZero = false

        while (position >= 0) {
            // Integer division by 10^position picks out the digit, and the remainder keeps the
            // lower digits for the next pass.
            val digit = num / Math.pow(10.0, position.toDouble()).toInt()
            num %= Math.pow(10.0, position.toDouble()).toInt()

            if (digit != 0) {
                if (lastZero) {
                    result.append("零")
                    lastZero = false
                }
                result.append(chineseDigits[digit])
                if (position > 0) {
                    result.append(integerUnits[position])
                }
            } else {
                lastZero = true
            }
            position--
        }

        return result.toString()
    }

    /**
     * Takes the cents, 1 to 99. A zero jiao with a nonzero fen writes 零 first, so 5 gives 零伍分,
     * while 50 gives 伍角 with no trailing 零.
     */
    private fun convertDecimalPart(decimal: Int): String {
        val result = StringBuilder()

        val jiao = decimal / 10
        val fen = decimal % 10

        if (jiao > 0) {
            result.append(chineseDigits[jiao])
            result.append(decimalUnits[0])
        }

        if (fen > 0) {
            if (jiao == 0) {
                result.append("零")
            }
            result.append(chineseDigits[fen])
            result.append(decimalUnits[1])
        }

        return result.toString()
    }

    private fun copyResult() {
        val chineseText = resultText.text.toString()
        // These checks must match the placeholder and error texts set above; any other text in the
        // result view is copied.
        if (chineseText != "请输入金额后点击转换" && !chineseText.startsWith("错误：")) {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("大写金额", chineseText)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "没有可复制的结果", Toast.LENGTH_SHORT).show()
        }
    }
}
