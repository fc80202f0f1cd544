/*
 * Converts a typed volume between two units picked in spinners and shows the result as soon as
 * anything changes. onCreateView inflates the layout, binds the views, fills both spinners from
 * the same unit list and then attaches listeners. Binding must come first, because the later steps
 * use the lateinit fields. Text edits, either spinner's selection, and the swap icon (through the
 * selection changes it makes) all lead to performConversion. That method scales the amount into
 * liters by the source unit's factor, divides by the target unit's factor and hands the number to
 * formatResult.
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

class VolumeConverterFragment : Fragment() {

    private lateinit var inputValue: EditText
    private lateinit var outputValue: TextView
    private lateinit var fromUnitSpinner: Spinner
    private lateinit var toUnitSpinner: Spinner
    private lateinit var swapIcon: ImageView

    /**
     * Spinner positions index straight into this array, and unitNames is built from it in the same
     * order, so a position picked in either spinner always names the matching unit.
     */
    private val units = VolumeUnit.values()
    private val unitNames = units.map { it.displayName }.toTypedArray()

    /**
     * Each unit carries how many liters one of it holds, so any pair converts through liters;
     * units with equal factors, such as LITER, CUBIC_DECIMETER and SHENG, give identical results.
     */
    private enum class VolumeUnit(
        val displayName: String,
        val toLiters: Double
    ) {
        CUBIC_MILLIMETER("立方毫米", 0.000001),
        CUBIC_CENTIMETER("立方厘米", 0.001),
        MILLILITER("毫升", 0.001),
        CENTILITER("厘升", 0.01),
        DECILITER("分升", 0.1),
        LITER("升", 1.0),
        CUBIC_DECIMETER("立方分米", 1.0),
        CUBIC_METER("立方米", 1000.0),
        KILOLITER("千升", 1000.0),

        CUBIC_INCH("立方英寸", 0.0163871),
        CUBIC_FOOT("立方英尺", 28.316846592),
        CUBIC_YARD("立方码", 764.554857984),

        IMPERIAL_FLUID_OUNCE("英制液量盎司", 0.0284130625),
        IMPERIAL_PINT("英制品脱", 0.56826125),
        IMPERIAL_QUART("英制夸脱", 1.1365225),
        IMPERIAL_GALLON("英制加仑", 4.54609),
        US_FLUID_OUNCE("美制液量盎司", 0.0295735295625),
        US_PINT("美制品脱", 0.473176473),
        US_QUART("美制夸脱", 0.946352946),
        US_GALLON("美制加仑", 3.785411784),
        US_BARREL("美制桶(石油)", 158.987294928),

        HE("合", 0.1),
        SHENG("升(市升)", 1.0),
        DOU("斗", 10.0),
        DAN("石", 100.0)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_volume_converter, container, false)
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

        // The screen opens converting liters to milliliters; indexOf looks the positions up, so
        // these defaults stay correct if the enum order changes.
        fromUnitSpinner.setSelection(units.indexOf(VolumeUnit.LITER))
        toUnitSpinner.setSelection(units.indexOf(VolumeUnit.MILLILITER))
    }

    private fun setupListeners() {
        inputValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit, including deletions that empty the field, which
            // performConversion then shows as 0.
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
     * Example: 2 in LITER to MILLILITER gives 2 × 1.0 = 2 liters, then 2 / 0.001 = 2000, shown as
     * 2,000. Text that is blank after trimming shows 0 without being parsed.
     */
    private fun performConversion() {
        val inputText = inputValue.text.toString().trim()

        if (inputText.isEmpty()) {
            outputValue.text = "0"
            return
        }

        try {
            val inputAmount = inputText.toDouble()
            val fromUnit = units[fromUnitSpinner.selectedItemPosition]
            val toUnit = units[toUnitSpinner.selectedItemPosition]

            val liters = inputAmount * fromUnit.toLiters
            val result = liters / toUnit.toLiters

            outputValue.text = formatResult(result)

        } catch (e: NumberFormatException) {
            outputValue.text = "输入错误"
        }
    }

    /**
     * Example: 1 CUBIC_METER to CUBIC_MILLIMETER is 1 × 1000 / 0.000001, about 1e9, which passes
     * the magnitude test and prints as 1E9; 0.5 takes the last branch and prints as 0.5. Every
     * pattern keeps at most six fraction digits.
     */
    private fun formatResult(value: Double): String {
        return when {
            value == 0.0 -> "0"
            // The magnitude decides, so a negative result takes the same form as its positive.
            abs(value) >= 1e6 || abs(value) <= 1e-6 -> DecimalFormat("0.######E0").format(value)
            // Only values of 1 or more get grouping separators; negatives between -1e6 and -1e-6
            // fail this test and fall to the last pattern, so they print without separators.
            value >= 1 -> DecimalFormat("#,##0.######").format(value)
            else -> DecimalFormat("0.######").format(value)
        }
    }

    /**
     * Each spinner whose selection actually changes fires its own listener, which reruns
     * performConversion, so no direct call is made here; when both spinners already hold the same
     * unit, nothing changes.
     */
    private fun swapUnits() {
        val fromPos = fromUnitSpinner.selectedItemPosition
        val toPos = toUnitSpinner.selectedItemPosition

        fromUnitSpinner.setSelection(toPos)
        toUnitSpinner.setSelection(fromPos)
    }
}
