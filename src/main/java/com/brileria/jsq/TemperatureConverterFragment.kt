/*
 * Converts a typed temperature between the units chosen in two spinners and updates the result as
 * the input changes. onCreateView inflates the layout, binds the views and fills both spinners
 * from the unit enum, and only then attaches listeners. Text edits, spinner selections and the
 * swap icon all lead to performConversion. It parses the input, maps each spinner position back to
 * an enum constant, converts through Celsius and writes the formatted text. Spinner positions are
 * indexes into units, so the enum order is state that the adapter and the conversion share.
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

class TemperatureConverterFragment : Fragment() {

    // 定义支持的温度单位
    private enum class TemperatureUnit(
        val displayName: String,
        val toCelsius: (Double) -> Double,
        val fromCelsius: (Double) -> Double
    ) {
        /**
         * Each unit carries a pair of lambdas to and from Celsius, so converting between any two
         * units needs only these two per constant.
         */
        CELSIUS("摄氏度 (°C)",
            toCelsius = { it },
            fromCelsius = { it }),
        FAHRENHEIT("华氏度 (°F)",
            toCelsius = { (it - 32) * 5.0 / 9.0 },
            fromCelsius = { (it * 9.0 / 5.0) + 32 }),
        KELVIN("开尔文 (K)",
            toCelsius = { it - 273.15 },
            fromCelsius = { it + 273.15 }),
        /**
         * Rankine uses Fahrenheit-sized degrees counted from absolute zero, so fromCelsius shifts
         * to Kelvin first: 0 °C gives 273.15 * 9 / 5 = 491.67, the offset that toCelsius
         * subtracts.
         */
        RANKINE("兰氏度 (°R)",
            toCelsius = { (it - 491.67) * 5.0 / 9.0 },
            fromCelsius = { (it + 273.15) * 9.0 / 5.0 }),
        REAUMUR("列氏度 (°Ré)",
            toCelsius = { it * 5.0 / 4.0 },
            fromCelsius = { it * 4.0 / 5.0 }),
        ROMER("罗氏度 (°Rø)",
            toCelsius = { (it - 7.5) * 40.0 / 21.0 },
            fromCelsius = { it * 21.0 / 40.0 + 7.5 }),
        NEWTON("牛顿度 (°N)",
            toCelsius = { it * 100.0 / 33.0 },
            fromCelsius = { it * 33.0 / 100.0 }),
        /**
         * Delisle runs in reverse, so both lambdas subtract from 100: 100 °C maps to 0 and 0 °C
         * maps to 150.
         */
        DELISLE("德利尔度 (°De)",
            toCelsius = { 100.0 - it * 2.0 / 3.0 },
            fromCelsius = { (100.0 - it) * 3.0 / 2.0 }),
        CHINESE("中国温标 (°)",
            toCelsius = { it },
            fromCelsius = { it })
    }

    /**
     * The enum's declaration order fixes the spinner positions, so adding or reordering constants
     * changes which unit each position selects.
     */
    private val units = TemperatureUnit.values()
    private val unitNames = units.map { it.displayName }.toTypedArray()

    // 视图引用
    private lateinit var inputValue: EditText
    private lateinit var outputValue: TextView
    private lateinit var fromUnitSpinner: Spinner
    private lateinit var toUnitSpinner: Spinner
    private lateinit var swapIcon: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_temperature_converter, container, false)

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
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        fromUnitSpinner.adapter = adapter
        toUnitSpinner.adapter = adapter

        // 设置默认选择：摄氏度 -> 华氏度
        fromUnitSpinner.setSelection(units.indexOf(TemperatureUnit.CELSIUS))
        // Defaults are applied here, before setupListeners attaches any listener.
        toUnitSpinner.setSelection(units.indexOf(TemperatureUnit.FAHRENHEIT))
    }

    private fun setupListeners() {
        // 输入框文本变化监听
        inputValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // This runs on every edit, so partial input such as "-" or "1e" reaches
            // performConversion and shows the error text until it parses.
            override fun afterTextChanged(s: Editable?) {
                performConversion()
            }
        })

        // 单位选择监听
        fromUnitSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                performConversion()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        toUnitSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                performConversion()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // 交换图标点击监听
        swapIcon.setOnClickListener {
            swapUnits()
        }
    }

    private fun performConversion() {
        val inputStr = inputValue.text.toString().trim()
        // Blank or whitespace-only input shows "0" rather than the error text.
        if (inputStr.isEmpty()) {
            outputValue.text = "0"
            return
        }

        try {
            val inputValueDouble = inputStr.toDouble()
            val fromUnit = units[fromUnitSpinner.selectedItemPosition]
            val toUnit = units[toUnitSpinner.selectedItemPosition]

            // 转换逻辑: 源单位 -> 摄氏度 -> 目标单位
            val celsiusValue = fromUnit.toCelsius(inputValueDouble)
            // For example, 212 °F becomes (212 - 32) * 5 / 9 = 100 °C, and KELVIN.fromCelsius then
            // gives 373.15.
            val resultValue = toUnit.fromCelsius(celsiusValue)

            outputValue.text = formatResult(resultValue)
        } catch (e: NumberFormatException) {
            outputValue.text = "输入错误"
        }
    }

    private fun formatResult(value: Double): String {
        return when {
            value.isNaN() || value.isInfinite() -> "无效"
            // Magnitudes of one million or more switch to scientific notation with up to six
            // fraction digits, so 1,500,000 formats as "1.5E6".
            value >= 1_000_000 || value <= -1_000_000 -> {
                DecimalFormat("0.######E0").format(value)
            }
            else -> {
                // Smaller values get the default locale's grouping separators and at most four
                // decimals, so 1234.56789 becomes 1,234.5679.
                DecimalFormat("#,##0.####").format(value)
            }
        }
    }

    /**
     * Exchanging the two positions changes both selections, and the spinner listeners rerun the
     * conversion while the typed input stays unchanged.
     */
    private fun swapUnits() {
        val fromPosition = fromUnitSpinner.selectedItemPosition
        val toPosition = toUnitSpinner.selectedItemPosition

        fromUnitSpinner.setSelection(toPosition)
        toUnitSpinner.setSelection(fromPosition)
    }
}
