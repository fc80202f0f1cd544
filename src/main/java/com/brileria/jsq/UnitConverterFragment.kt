/*
 * Base for converters whose subclasses pass a layout, unit labels, a parallel array of factors to
 * one base unit, and default spinner positions. onCreateView inflates the layout, fills both
 * spinners from one adapter and attaches listeners. Every text edit, unit selection or swap goes
 * to performConversion, which recomputes from the current widgets; no state besides the views is
 * kept. unitNames and toBase must have equal length, because spinner positions index toBase
 * directly, and both defaults must be valid positions.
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

/**
 * A converter page in the manner of VolumeConverterFragment: each unit has a factor to one base
 * unit, two spinners pick the units, and the result follows every edit, unit change or swap.
 */
abstract class UnitConverterFragment(
    private val layoutId: Int,
    private val unitNames: Array<String>,
    private val toBase: DoubleArray,
    private val defaultFrom: Int,
    private val defaultTo: Int
) : Fragment() {

    private lateinit var inputValue: EditText
    private lateinit var outputValue: TextView
    private lateinit var fromUnitSpinner: Spinner
    private lateinit var toUnitSpinner: Spinner

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(layoutId, container, false)
        inputValue = view.findViewById(R.id.inputValue)
        outputValue = view.findViewById(R.id.outputValue)
        fromUnitSpinner = view.findViewById(R.id.fromUnitSpinner)
        toUnitSpinner = view.findViewById(R.id.toUnitSpinner)

        // One adapter serves both spinners; they share the unit list but keep separate selections.
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, unitNames)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        fromUnitSpinner.adapter = adapter
        toUnitSpinner.adapter = adapter
        fromUnitSpinner.setSelection(defaultFrom)
        toUnitSpinner.setSelection(defaultTo)

        inputValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = performConversion()
        })
        // One listener serves both spinners, since any change of either unit needs the same
        // recomputation.
        val listener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) =
                performConversion()
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        fromUnitSpinner.onItemSelectedListener = listener
        toUnitSpinner.onItemSelectedListener = listener
        // Swap exchanges only the spinner positions and leaves the input text unchanged; the
        // selection listener then recomputes with both new units.
        view.findViewById<ImageView>(R.id.swapIcon).setOnClickListener {
            val fromPos = fromUnitSpinner.selectedItemPosition
            fromUnitSpinner.setSelection(toUnitSpinner.selectedItemPosition)
            toUnitSpinner.setSelection(fromPos)
        }
        return view
    }

    private fun performConversion() {
        val inputText = inputValue.text.toString().trim()
        // Empty or blank input shows 0 rather than an error.
        if (inputText.isEmpty()) {
            outputValue.text = "0"
            return
        }
        val inputAmount = inputText.toDoubleOrNull()
        // Text that does not parse, such as 1.2.3 or a lone -, shows 输入错误.
        if (inputAmount == null) {
            outputValue.text = "输入错误"
            return
        }
        // Converts through the base unit as value × from-factor ÷ to-factor; with the length
        // factors, 5 英尺 (0.3048) to 米 (1.0) gives 1.524.
        val result = inputAmount * toBase[fromUnitSpinner.selectedItemPosition] /
            toBase[toUnitSpinner.selectedItemPosition]
        // 0 shows as 0. Magnitudes ≥ 1e6 or ≤ 1e-6 use scientific form, e.g. 2589988.110336
        // becomes 2.589988E6. Values ≥ 1 get thousands grouping, e.g. 1234.5 becomes 1,234.5, and
        // the rest keep up to six decimals. Every negative result satisfies result <= 1e-6, so
        // negatives always take the scientific form, e.g. -3 becomes -3E0.
        outputValue.text = when {
            result == 0.0 -> "0"
            result >= 1e6 || result <= 1e-6 -> DecimalFormat("0.######E0").format(result)
            result >= 1 -> DecimalFormat("#,##0.######").format(result)
            else -> DecimalFormat("0.######").format(result)
        }
    }
}
