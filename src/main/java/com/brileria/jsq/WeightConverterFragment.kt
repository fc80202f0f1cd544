/*
 * Converts a typed weight between two units chosen in spinners and shows the formatted result.
 * Each unit stores its size in grams, so every conversion goes through grams: multiply by the
 * source factor, then divide by the target factor. Text edits, either spinner's selection and the
 * swap icon all lead to one recompute routine, which reads the current views each time, so the
 * output follows the latest state. Views are looked up once after inflation, and listeners are
 * attached only after the spinners are filled.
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
import kotlin.math.abs

class WeightConverterFragment : Fragment() {

    private lateinit var inputValue: EditText
    private lateinit var outputValue: TextView
    private lateinit var fromUnitSpinner: Spinner
    private lateinit var toUnitSpinner: Spinner
    private lateinit var swapIcon: ImageView

    /**
     * Spinner positions index straight into this array, because the adapter labels are built from
     * it in the same order.
     */
    private val units = WeightUnit.values()
    private val unitNames = units.map { it.displayName }.toTypedArray()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_weight_converter, container, false)
        // The lateinit view fields must be assigned here before the spinner and listener setup
        // touch them, or those calls would throw.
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
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, unitNames)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        fromUnitSpinner.adapter = adapter
        // Both spinners share one adapter, so the same position means the same unit in each.
        toUnitSpinner.adapter = adapter

        // 默认设置为KG和LBS
        fromUnitSpinner.setSelection(units.indexOf(WeightUnit.KILOGRAM))
        toUnitSpinner.setSelection(units.indexOf(WeightUnit.POUND))
    }

    private fun setupListeners() {
        inputValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                performConversion()
            }
        })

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

        swapIcon.setOnClickListener {
            swapUnits()
        }
    }

    /**
     * Reads the input and both selections afresh on every call. Blank or whitespace-only input
     * shows 0, and text that does not parse as a number shows the error message instead of a
     * result.
     */
    private fun performConversion() {
        val inputStr = inputValue.text.toString().trim()

        if (inputStr.isEmpty()) {
            outputValue.text = "0"
            return
        }

        try {
            val inputNum = inputStr.toDouble()

            val fromUnit = units[fromUnitSpinner.selectedItemPosition]
            val toUnit = units[toUnitSpinner.selectedItemPosition]

            // 计算结果
            val result = inputNum * fromUnit.toGrams / toUnit.toGrams

            outputValue.text = formatResult(result)

        } catch (e: NumberFormatException) {
            outputValue.text = "输入错误"
        }
    }

    /**
     * Picks a pattern by magnitude. Absolute values of at least one million, or at most one
     * millionth, use scientific notation. Values of 1 or more get thousands grouping. Everything
     * else, including negatives in the normal range, prints plainly with up to six decimals. So
     * 1234.5 shows with a grouping separator, while 0.5 shows as 0.5.
     */
    private fun formatResult(value: Double): String {
        return when {
            value == 0.0 -> "0"
            abs(value) >= 1_000_000 || abs(value) <= 0.000001 -> DecimalFormat("0.######E0").format(value)
            value >= 1 -> {
                DecimalFormat("#,##0.######").format(value)
            }
            else -> DecimalFormat("0.######").format(value)
        }
    }

    /**
     * Only the two selections are exchanged. A changed selection fires the spinner listeners,
     * which rerun the conversion.
     */
    private fun swapUnits() {
        val fromPos = fromUnitSpinner.selectedItemPosition
        val toPos = toUnitSpinner.selectedItemPosition

        fromUnitSpinner.setSelection(toPos)
        toUnitSpinner.setSelection(fromPos)
    }

    /**
     * toGrams is how many grams one unit equals, so 1 jin is 500 g and 1 metric ton is one million
     * grams.
     */
    private enum class WeightUnit(val displayName: String, val toGrams: Double) {
        // 公制单位
        MICROGRAM("微克 (μg)", 0.000001),
        MILLIGRAM("毫克 (mg)", 0.001),
        CENTIGRAM("厘克 (cg)", 0.01),
        DECIGRAM("分克 (dg)", 0.1),
        GRAM("克 (g)", 1.0),
        DEKAGRAM("十克 (dag)", 10.0),
        KILOGRAM("千克 (kg)", 1000.0),
        METRIC_TON("公吨 (t)", 1_000_000.0),

        // 英制单位（常衡制）
        GRAIN("格令 (gr)", 0.06479891),
        OUNCE("盎司 (oz)", 28.349523125),
        POUND("磅 (lb)", 453.59237),
        STONE("英石 (st)", 6350.29318),
        HUNDREDWEIGHT("英担 (cwt)", 50802.34544),
        LONG_TON("长吨 (ton)", 1_016_046.9088),

        // 美制单位
        SHORT_HUNDREDWEIGHT("美担 (cwt)", 45359.237),
        SHORT_TON("短吨 (ton)", 907184.74),

        // 中式单位
        QIAN("钱", 5.0),
        LIANG("两", 50.0),
        JIN("斤", 500.0),

        // 其他单位
        CARAT("克拉 (ct)", 0.2),
        TROY_OUNCE("金衡盎司 (oz t)", 31.1034768),
        QUINTAL("公担 (q)", 100_000.0)
    }
}
