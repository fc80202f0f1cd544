/*
 * Converts a typed time amount between two units picked in spinners and shows the result as the
 * user works. The enum gives each unit a factor in seconds, and its declaration order is also the
 * spinner order, so a spinner position indexes straight into units. onCreateView binds the views,
 * fills the spinners and attaches listeners, in that order. Each text edit, spinner selection or
 * swap ends in performConversion, which converts through seconds and then formats the number.
 */
package com.brileria.jsq

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.text.DecimalFormat

class TimeConverterFragment : Fragment() {

    private lateinit var inputValue: EditText
    private lateinit var outputValue: TextView
    private lateinit var fromUnitSpinner: Spinner
    private lateinit var toUnitSpinner: Spinner
    private lateinit var swapIcon: ImageView

    private val units = TimeUnit.values()
    /**
     * Names are taken from units in the same order, which keeps adapter positions aligned with
     * enum entries.
     */
    private val unitNames = units.map { it.displayName }.toTypedArray()

    // 时间单位枚举（以秒为基准）
    private enum class TimeUnit(val displayName: String, val toSeconds: Double) {
        // 常规单位
        NANOSECOND("纳秒 (ns)", 1e-9),
        MICROSECOND("微秒 (μs)", 1e-6),
        MILLISECOND("毫秒 (ms)", 1e-3),
        SECOND("秒 (s)", 1.0),
        MINUTE("分钟 (min)", 60.0),
        HOUR("小时 (h)", 3600.0),
        DAY("天 (d)", 86400.0),
        WEEK("周 (wk)", 604800.0),
        MONTH("月 (mo)", 2629800.0),  // 约30.44天
        YEAR("年 (yr)", 31557600.0),  // 约365.25天

        // 特殊单位
        DECADE("十年", 315576000.0),  // 10年
        CENTURY("世纪", 3155760000.0),  // 100年
        MILLENNIUM("千年", 31557600000.0),  // 1000年
        FORTNIGHT("双周", 1209600.0),  // 14天
        QUARTER("季度", 7889400.0),    // 3个月（一年的四分之一）
        BIENNIUM("两年", 63115200.0)    // 2年
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_time_converter, container, false)

        // Must run first, because the later setup calls touch lateinit views and would throw if
        // they were not bound yet.
        initViews(view)
        setupSpinners()
        setupListeners()

        return view
    }

    private fun initViews(view: View) {
        inputValue = view.findViewById(R.id.inputValue)
        outputValue = view.findViewById(R.id.outputValue)
        fromUnitSpinner = view.findViewById(R.id.fromUnitSpinner)
        toUnitSpinner = view.findViewById(R.id.toUnitSpinner)
        swapIcon = view.findViewById(R.id.swapIcon)
    }

    private fun setupSpinners() {
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            unitNames
        ).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        fromUnitSpinner.adapter = adapter
        // One adapter feeds both spinners, so both lists have identical positions.
        toUnitSpinner.adapter = adapter

        // 默认：小时 → 分钟
        fromUnitSpinner.setSelection(units.indexOf(TimeUnit.HOUR))
        toUnitSpinner.setSelection(units.indexOf(TimeUnit.MINUTE))
    }

    private fun setupListeners() {
        // 输入监听器
        inputValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs after each edit, so the output follows typing with no confirm step.
                performConversion()
            }
        })

        // 源单位选择监听器
        fromUnitSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                performConversion()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // 目标单位选择监听器
        toUnitSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                performConversion()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // 交换按钮
        swapIcon.setOnClickListener {
            swapUnits()
        }
    }

    private fun performConversion() {
        val inputText = inputValue.text.toString().trim()

        if (inputText.isEmpty()) {
            outputValue.text = "0"
            return
        }

        try {
            val inputNum = inputText.toDouble()

            // This lookup is correct only because spinner positions equal enum ordinals; if
            // unitNames were ordered differently from units, the wrong factors would be used.
            val fromUnit = units[fromUnitSpinner.selectedItemPosition]
            val toUnit = units[toUnitSpinner.selectedItemPosition]

            // 转换：先转为秒，再转为目标单位
            val inSeconds = inputNum * fromUnit.toSeconds
            // Example: 2 hours gives 2 × 3600 = 7200 seconds, then 7200 / 60 = 120 minutes.
            val result = inSeconds / toUnit.toSeconds

            // 格式化输出
            outputValue.text = formatResult(result)
        } catch (e: NumberFormatException) {
            outputValue.text = "输入错误"
        }
    }

    private fun formatResult(value: Double): String {
        return when {
            value == 0.0 -> "0"
            // Large or tiny values switch to exponent form; for example, 1 millennium in seconds,
            // 31557600000, prints as 3.15576E10.
            value >= 1e6 || value <= 1e-6 -> {
                // 科学计数法
                DecimalFormat("0.######E0").format(value)
            }
            // Values from 1 up to just under a million get grouping separators and at most six
            // decimals, so 86400 prints as 86,400.
            value >= 1 -> {
                // 保留最多6位小数，去除末尾零
                DecimalFormat("#,##0.######").format(value)
            }
            else -> {
                // 小于1的数
                DecimalFormat("0.######").format(value)
            }
        }
    }

    private fun swapUnits() {
        // Both positions are read before either is set, so the second setSelection does not pick
        // up the change made by the first.
        val from = fromUnitSpinner.selectedItemPosition
        val to = toUnitSpinner.selectedItemPosition

        fromUnitSpinner.setSelection(to)
        toUnitSpinner.setSelection(from)
    }
}
