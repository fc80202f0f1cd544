/*
 * Converts a non-negative whole number typed in one base into binary, octal, decimal and
 * hexadecimal readouts. The radio buttons set currentInputBase and the input hint. Every non-empty
 * edit and each Convert tap run convertNumber, which checks the digits with isValidInput, parses
 * them into a Long and writes all four outputs, grouping the binary digits with formatBinary. Bad
 * or overflowing input goes to showError instead.
 */
package com.brileria.jsq

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton

class NumberBaseConverterFragment : Fragment() {

    private lateinit var editTextInput: EditText
    private lateinit var radioGroupInput: LinearLayout
    private lateinit var radioBinaryInput: RadioButton
    private lateinit var radioOctalInput: RadioButton
    private lateinit var radioDecimalInput: RadioButton
    private lateinit var radioHexInput: RadioButton

    private lateinit var textViewBinary: TextView
    private lateinit var textViewOctal: TextView
    private lateinit var textViewDecimal: TextView
    private lateinit var textViewHex: TextView

    private lateinit var buttonConvert: MaterialButton
    private lateinit var buttonClear: MaterialButton

    /**
     * Radix used to parse the input. It starts at 10, and the radio listener is the only code that
     * changes it, to 2, 8, 10 or 16.
     */
    private var currentInputBase = 10  // 默认十进制

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_number_base_converter, container, false)
        // initViews must run first, because setupListeners reads the lateinit view fields and
        // would throw if they were still unset.
        initViews(view)
        setupListeners()
        return view
    }

    private fun initViews(view: View) {
        editTextInput = view.findViewById(R.id.editTextInput)
        radioGroupInput = view.findViewById(R.id.radioGroupInput)
        radioBinaryInput = view.findViewById(R.id.radioBinaryInput)
        radioOctalInput = view.findViewById(R.id.radioOctalInput)
        radioDecimalInput = view.findViewById(R.id.radioDecimalInput)
        radioHexInput = view.findViewById(R.id.radioHexInput)

        textViewBinary = view.findViewById(R.id.textViewBinary)
        textViewOctal = view.findViewById(R.id.textViewOctal)
        textViewDecimal = view.findViewById(R.id.textViewDecimal)
        textViewHex = view.findViewById(R.id.textViewHex)

        buttonConvert = view.findViewById(R.id.buttonConvert)
        buttonClear = view.findViewById(R.id.buttonClear)
    }

    private fun setupListeners() {
        // 转换按钮
        buttonConvert.setOnClickListener {
            convertNumber()
        }

        // 清除按钮
        buttonClear.setOnClickListener {
            clearAll()
        }

        // 选择输入进制
        val radioButtons = listOf(
            radioBinaryInput,
            radioOctalInput,
            radioDecimalInput,
            radioHexInput
        )

        // The buttons sit in a plain LinearLayout, so exclusivity is kept by hand. Checking one
        // unchecks the other three, whose listeners then fire with isChecked false and do nothing.
        radioButtons.forEach { radioButton ->
            radioButton.setOnCheckedChangeListener { button, isChecked ->
                if (isChecked) {
                    radioButtons.filter { it.id != button.id }.forEach { it.isChecked = false }
                    // Switching base only changes the radix and the hint. Text already in the
                    // field is reparsed on the next edit or Convert tap.
                    currentInputBase = when (button.id) {
                        R.id.radioBinaryInput -> 2
                        R.id.radioOctalInput -> 8
                        R.id.radioDecimalInput -> 10
                        R.id.radioHexInput -> 16
                        else -> currentInputBase
                    }
                    updateInputHint()
                }
            }
        }

        // 实时转换
        editTextInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Empty text is skipped, so deleting every character leaves the last results on
                // screen.
                if (s?.isNotEmpty() == true) {
                    convertNumber()
                }
            }
        })
    }

    /**
     * 更新输入提示
     */
    private fun updateInputHint() {
        val hint = when (currentInputBase) {
            2 -> "请输入二进制数 (0-1)"
            8 -> "请输入八进制数 (0-7)"
            10 -> "请输入十进制数 (0-9)"
            16 -> "请输入十六进制数 (0-9, A-F)"
            else -> "请输入数值"
        }
        editTextInput.hint = hint
    }

    /**
     * 进制转换
     */
    private fun convertNumber() {
        val inputText = editTextInput.text.toString().trim()

        if (inputText.isEmpty()) {
            textViewBinary.text = "0"
            textViewOctal.text = "0"
            textViewDecimal.text = "0"
            textViewHex.text = "0"
            return
        }

        // The regexes accept only digits of the chosen base, with no sign or prefix, so parsed
        // values are never negative. For example, "-5" and "0x1F" fail, while decimal "007" passes
        // and parses to 7.
        try {
            // 验证输入格式
            if (!isValidInput(inputText, currentInputBase)) {
                showError("输入的数值不符合${getBaseName(currentInputBase)}格式")
                return
            }

            // 按当前输入进制解析为数值
            val decimalValue = when (currentInputBase) {
                // Valid digits can still exceed Long. Decimal "9223372036854775808" or 64 binary
                // ones make toLong throw NumberFormatException, which is caught below with the
                // range message.
                2 -> inputText.toLong(2)
                8 -> inputText.toLong(8)
                10 -> inputText.toLong(10)
                16 -> inputText.toLong(16)
                else -> 0L
            }

            // 转换为各种进制
            textViewBinary.text = formatBinary(decimalValue.toString(2))
            textViewOctal.text = decimalValue.toString(8).uppercase()
            textViewDecimal.text = decimalValue.toString(10)
            textViewHex.text = decimalValue.toString(16).uppercase()

        } catch (e: NumberFormatException) {
            showError("输入的数值超出范围或格式错误")
        } catch (e: Exception) {
            showError("转换失败: ${e.message}")
        }
    }

    /**
     * 验证输入格式
     */
    private fun isValidInput(input: String, base: Int): Boolean {
        return when (base) {
            2 -> input.matches(Regex("^[01]+$"))
            8 -> input.matches(Regex("^[0-7]+$"))
            10 -> input.matches(Regex("^[0-9]+$"))
            16 -> input.matches(Regex("^[0-9A-Fa-f]+$"))
            else -> false
        }
    }

    /**
     * 格式化二进制显示（每4位加空格）
     */
    private fun formatBinary(binary: String): String {
        // Grouping works on the reversed string so that fours are counted from the lowest digit,
        // leaving any short group at the left. For example, "1100100" (100) reverses to "0010011",
        // gets a space before index 4 as "0010 011", and reverses back to "110 0100".
        val reversed = binary.reversed()
        val formatted = StringBuilder()

        for (i in reversed.indices) {
            if (i > 0 && i % 4 == 0) {
                formatted.append(' ')
            }
            formatted.append(reversed[i])
        }

        return formatted.reversed().toString()
    }

    /**
     * 获取进制名称
     */
    private fun getBaseName(base: Int): String {
        return when (base) {
            2 -> "二进制"
            8 -> "八进制"
            10 -> "十进制"
            16 -> "十六进制"
            else -> "未知进制"
        }
    }

    /**
     * 显示错误信息
     */
    private fun showError(message: String) {
        // Every error also overwrites all four outputs, so no result from an earlier input stays
        // visible.
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        textViewBinary.text = "错误"
        textViewOctal.text = "错误"
        textViewDecimal.text = "错误"
        textViewHex.text = "错误"
    }

    /**
     * 清除所有内容
     */
    private fun clearAll() {
        // Clearing the text fires afterTextChanged with empty content, which skips conversion, so
        // the outputs are reset to "0" explicitly below.
        editTextInput.text.clear()
        textViewBinary.text = "0"
        textViewOctal.text = "0"
        textViewDecimal.text = "0"
        textViewHex.text = "0"
    }
}
