/*
 * Converts a speed typed into a text field from one unit to another and shows the formatted
 * result. The units are chosen in two spinners that share one adapter. onCreateView inflates the
 * layout, then binds the views, fills the spinners and attaches the listeners, in that order,
 * because the later steps use the lateinit view fields. Any edit to the text, change of spinner
 * selection or swap reruns the conversion. The conversion goes through metres per second as a
 * common base.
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

class SpeedConverterFragment : Fragment() {

    private lateinit var inputValue: EditText
    private lateinit var outputValue: TextView
    private lateinit var fromUnitSpinner: Spinner
    private lateinit var toUnitSpinner: Spinner
    private lateinit var swapIcon: ImageView

    private val units = SpeedUnit.values()
    /**
     * Names keep the enum's order, so a spinner position indexes straight into units in
     * performConversion.
     */
    private val unitNames = units.map { it.displayName }.toTypedArray()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_speed_converter, container, false)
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
        toUnitSpinner.adapter = adapter
        // 设置默认值
        fromUnitSpinner.setSelection(units.indexOf(SpeedUnit.KILOMETER_PER_HOUR))
        toUnitSpinner.setSelection(units.indexOf(SpeedUnit.METER_PER_SECOND))
    }

    private fun setupListeners() {
        // afterTextChanged runs on every edit, so the output follows each keystroke.
        inputValue.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { performConversion() }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        fromUnitSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) { performConversion() }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        toUnitSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) { performConversion() }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        swapIcon.setOnClickListener {
            swapUnits()
        }
    }

    private fun performConversion() {
        val inputStr = inputValue.text.toString().trim()
        if (inputStr.isEmpty()) {
            // Empty or blank input shows "0" rather than the error text.
            outputValue.text = "0"
            return
        }
        try {
            val value = inputStr.toDouble()
            val fromUnit = units[fromUnitSpinner.selectedItemPosition]
            val toUnit = units[toUnitSpinner.selectedItemPosition]
            // Scales into metres per second, then out into the target unit. For example, 36 km/h
            // to m/s gives 36 × 0.277777778 / 1.0 = 10.000000008, which formatResult shows as
            // "10".
            val result = value * fromUnit.toMetersPerSecond / toUnit.toMetersPerSecond
            outputValue.text = formatResult(result)
        } catch (e: NumberFormatException) {
            outputValue.text = "输入错误"
        }
    }

    private fun formatResult(value: Double): String {
        return when {
            value == 0.0 -> "0"
            // Scientific notation with up to six fraction digits, for example 2.5e7 gives "2.5E7".
            // The lower bound also catches every negative result, because any negative value is ≤
            // 1e-6.
            value >= 1e6 || value <= 1e-6 -> DecimalFormat("0.######E0").format(value)
            // Results from 1 up to 1e6 get grouping separators in the default locale, for example
            // 12345.5 gives "12,345.5".
            value >= 1.0 -> DecimalFormat("#,##0.######").format(value)
            else -> DecimalFormat("0.######").format(value)
        }
    }

    private fun swapUnits() {
        val fromPos = fromUnitSpinner.selectedItemPosition
        val toPos = toUnitSpinner.selectedItemPosition
        // Each changed selection fires that spinner's listener, so the conversion reruns without a
        // direct call. When both positions are equal, nothing changes.
        fromUnitSpinner.setSelection(toPos)
        toUnitSpinner.setSelection(fromPos)
    }

    /**
     * toMetersPerSecond is how many metres per second one of this unit equals. The order of the
     * entries sets the order of the spinner items.
     */
    private enum class SpeedUnit(val displayName: String, val toMetersPerSecond: Double) {
        MILLIMETER_PER_SECOND("毫米/秒 (mm/s)", 0.001),
        CENTIMETER_PER_SECOND("厘米/秒 (cm/s)", 0.01),
        METER_PER_SECOND("米/秒 (m/s)", 1.0),
        KILOMETER_PER_HOUR("千米/时 (km/h)", 0.277777778),
        KILOMETER_PER_SECOND("千米/秒 (km/s)", 1000.0),
        INCH_PER_SECOND("英寸/秒 (in/s)", 0.0254),
        FOOT_PER_SECOND("英尺/秒 (ft/s)", 0.3048),
        MILE_PER_HOUR("英里/时 (mph)", 0.44704),
        MILE_PER_SECOND("英里/秒 (mi/s)", 1609.344),
        KNOT("节 (kn)", 0.514444444),
        MACH("马赫 (Ma)", 343.0),
        SPEED_OF_LIGHT("光速 (c)", 299_792_458.0),
        METER_PER_MINUTE("米/分 (m/min)", 0.0166666667),
        KILOMETER_PER_MINUTE("千米/分 (km/min)", 16.6666667),
        FOOT_PER_MINUTE("英尺/分 (ft/min)", 0.00508)
    }
}
