/*
 * Estimates body fat percentage from the height, weight, age and gender entered in a fragment, and
 * recomputes it after every text edit or spinner selection. onCreateView binds the views, fills
 * the three spinners and then attaches listeners, and every listener calls calculateBodyFat. That
 * method validates the text, scales height and weight to meters and kilograms using the enum
 * picked by spinner position, derives BMI, and applies a linear formula. The result is then either
 * shown with a gender-specific category or replaced by the placeholder state. Spinner positions
 * index straight into the enum value arrays, so adapter order and enum order must stay identical.
 */
package com.brileria.jsq

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.text.DecimalFormat

class BodyFatCalculatorFragment : Fragment() {

    // UI Components
    private lateinit var heightInput: EditText
    private lateinit var weightInput: EditText
    private lateinit var ageInput: EditText
    private lateinit var heightUnitSpinner: Spinner
    private lateinit var weightUnitSpinner: Spinner
    private lateinit var genderSpinner: Spinner
    private lateinit var bodyFatValue: TextView
    private lateinit var bodyFatCategory: TextView
    private lateinit var bodyFatDescription: TextView

    // Unit definitions
    private enum class HeightUnit(val displayName: String, val toMeters: Double) {
        /**
         * toMeters is a multiplier into meters, so 170 with CENTIMETER becomes 170 × 0.01 = 1.7 m.
         */
        CENTIMETER("厘米 (cm)", 0.01),
        METER("米 (m)", 1.0),
        INCH("英寸 (in)", 0.0254),
        FOOT("英尺 (ft)", 0.3048)
    }

    /**
     * toKilograms is a multiplier into kilograms, so 130 with JIN becomes 130 × 0.5 = 65 kg.
     */
    private enum class WeightUnit(val displayName: String, val toKilograms: Double) {
        GRAM("克 (g)", 0.001),
        KILOGRAM("千克 (kg)", 1.0),
        POUND("磅 (lb)", 0.45359237),
        JIN("斤", 0.5)
    }

    /**
     * isMale drives both the 10.8 subtraction in the formula and the choice between the male and
     * female category tables.
     */
    private enum class Gender(val displayName: String, val isMale: Boolean) {
        MALE("男", true),
        FEMALE("女", false)
    }

    /**
     * A category covers the half-open range from minPercent up to but excluding maxPercent, and
     * the top category uses Double.MAX_VALUE as its upper end.
     */
    private data class BodyFatCategory(
        val name: String,
        val description: String,
        val color: Int,
        val minPercent: Double,
        val maxPercent: Double
    )

    // Unit arrays
    private val heightUnits = HeightUnit.values()
    /**
     * The order of values() defines spinner positions, and calculateBodyFat reads these arrays by
     * selectedItemPosition.
     */
    private val weightUnits = WeightUnit.values()
    private val genders = Gender.values()

    /**
     * The name arrays are mapped in enum order, so adapter position i always refers back to
     * element i of the matching values() array.
     */
    private val heightUnitNames = heightUnits.map { it.displayName }.toTypedArray()
    private val weightUnitNames = weightUnits.map { it.displayName }.toTypedArray()
    private val genderNames = genders.map { it.displayName }.toTypedArray()

    // Body fat categories for males
    private val maleCategories = listOf(
        BodyFatCategory("偏低", "体脂偏低，注意均衡饮食与力量训练", Color.parseColor("#3498db"), 0.0, 10.0),
        BodyFatCategory("健康", "体脂处于较健康范围，请继续保持", Color.parseColor("#2ecc71"), 10.0, 20.0),
        BodyFatCategory("偏高", "体脂偏高，建议增加运动并优化饮食", Color.parseColor("#f39c12"), 20.0, 25.0),
        BodyFatCategory("肥胖", "体脂较高，建议制定减脂计划或咨询医生", Color.parseColor("#e74c3c"), 25.0, Double.MAX_VALUE)
    )

    // Body fat categories for females
    private val femaleCategories = listOf(
        BodyFatCategory("偏低", "体脂偏低，注意均衡饮食与力量训练", Color.parseColor("#3498db"), 0.0, 18.0),
        BodyFatCategory("健康", "体脂处于较健康范围，请继续保持", Color.parseColor("#2ecc71"), 18.0, 28.0),
        BodyFatCategory("偏高", "体脂偏高，建议增加运动并优化饮食", Color.parseColor("#f39c12"), 28.0, 33.0),
        BodyFatCategory("肥胖", "体脂较高，建议制定减脂计划或咨询医生", Color.parseColor("#e74c3c"), 33.0, Double.MAX_VALUE)
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching to the container because the fragment manager adds the
        // returned view itself.
        val view = inflater.inflate(R.layout.fragment_body_fat_calculator, container, false)
        // Views must be bound first, because the later setup steps read the lateinit fields and
        // would throw UninitializedPropertyAccessException otherwise.
        initViews(view)
        setupSpinners()
        setupListeners()
        return view
    }

    private fun initViews(view: View) {
        heightInput = view.findViewById(R.id.heightInput)
        weightInput = view.findViewById(R.id.weightInput)
        ageInput = view.findViewById(R.id.ageInput)
        heightUnitSpinner = view.findViewById(R.id.heightUnitSpinner)
        weightUnitSpinner = view.findViewById(R.id.weightUnitSpinner)
        genderSpinner = view.findViewById(R.id.genderSpinner)
        bodyFatValue = view.findViewById(R.id.bodyFatValue)
        bodyFatCategory = view.findViewById(R.id.bodyFatCategory)
        bodyFatDescription = view.findViewById(R.id.bodyFatDescription)
    }

    private fun setupSpinners() {
        val heightAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, heightUnitNames)
        heightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        heightUnitSpinner.adapter = heightAdapter
        // Uses indexOf on the enum rather than a literal position, so the default stays correct if
        // entries are reordered.
        heightUnitSpinner.setSelection(heightUnits.indexOf(HeightUnit.CENTIMETER))

        val weightAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, weightUnitNames)
        weightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        weightUnitSpinner.adapter = weightAdapter
        weightUnitSpinner.setSelection(weightUnits.indexOf(WeightUnit.KILOGRAM))

        val genderAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, genderNames)
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        genderSpinner.adapter = genderAdapter
        genderSpinner.setSelection(genders.indexOf(Gender.MALE))
    }

    private fun setupListeners() {
        // Each keystroke triggers a full recalculation, so partial input such as "." reaches
        // calculateBodyFat and is reset by the NumberFormatException handler.
        heightInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { calculateBodyFat() }
        })

        weightInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { calculateBodyFat() }
        })

        ageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { calculateBodyFat() }
        })

        // A unit or gender change recomputes from the current text, so the same typed number is
        // reinterpreted in the newly selected unit.
        heightUnitSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                calculateBodyFat()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        weightUnitSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                calculateBodyFat()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        genderSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                calculateBodyFat()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * A single entry point shared by all six listeners. It ends in exactly one of resetDisplay or
     * displayBodyFatResult, so the display never keeps a stale result.
     */
    private fun calculateBodyFat() {
        val heightText = heightInput.text.toString().trim()
        val weightText = weightInput.text.toString().trim()
        val ageText = ageInput.text.toString().trim()

        // Blank fields show the prompt instead of an error, which also covers the state right
        // after the view is created.
        if (heightText.isEmpty() || weightText.isEmpty() || ageText.isEmpty()) {
            resetDisplay()
            return
        }

        try {
            val heightValue = heightText.toDouble()
            val weightValue = weightText.toDouble()
            // Age must parse as an integer, so "25.5" throws and lands in the catch block, which
            // resets the display.
            val age = ageText.toInt()

            // Rejecting zero and negative values keeps the BMI denominator nonzero and keeps age
            // meaningful in the formula.
            if (heightValue <= 0 || weightValue <= 0 || age <= 0) {
                resetDisplay()
                return
            }

            // The position is used as an array index, which holds only while each adapter was
            // built from the matching names array.
            val heightUnit = heightUnits[heightUnitSpinner.selectedItemPosition]
            val weightUnit = weightUnits[weightUnitSpinner.selectedItemPosition]

            // Convert to meters and kilograms
            val heightInMeters = heightValue * heightUnit.toMeters
            val weightInKg = weightValue * weightUnit.toKilograms

            // Calculate BMI
            val bmi = weightInKg / (heightInMeters * heightInMeters)

            // Gender: male=1, female=0
            val gender = genders[genderSpinner.selectedItemPosition]
            val genderFactor = if (gender.isMale) 1.0 else 0.0

            // 体脂率 = 1.2 × BMI + 0.23 × 年龄 − 10.8 × 性别 − 5.4
            val bodyFatPercent = 1.2 * bmi + 0.23 * age - 10.8 * genderFactor - 5.4

            // Negative estimates, possible with a low BMI and young age, are clamped to 0. BMI is
            // passed unclamped for the detail line.
            displayBodyFatResult(bodyFatPercent.coerceAtLeast(0.0), bmi, age, gender)

        } catch (e: NumberFormatException) {
            resetDisplay()
        }
    }

    private fun displayBodyFatResult(bodyFatPercent: Double, bmi: Double, age: Int, gender: Gender) {
        // One decimal place, so 18.1286 shows as "18.1%". The decimal separator follows the
        // default locale.
        val formatter = DecimalFormat("0.0")

        bodyFatValue.text = "${formatter.format(bodyFatPercent)}%"

        // Find matching category
        val categories = if (gender.isMale) maleCategories else femaleCategories
        // With half-open ranges, a boundary value belongs to the higher category, so exactly 20.0
        // for a male falls in the 20–25 band. The last category catches values no range contains,
        // such as Infinity from an extremely small height.
        val category = categories.find { bodyFatPercent >= it.minPercent && bodyFatPercent < it.maxPercent }
            ?: categories.last()

        bodyFatCategory.text = category.name
        bodyFatCategory.setTextColor(category.color)

        // Build description
        val detail = StringBuilder()
        detail.append(category.description)
        detail.appendLine()
        detail.appendLine()
        // Ends with a line break so the BMI line follows on its own line.
        detail.appendLine("性别: ${gender.displayName}    年龄: $age")
        detail.append("BMI: ${formatter.format(bmi)}")

        // Under-18 inputs still get a result, but a reference-only note is appended after a blank
        // line.
        if (age < 18) {
            detail.appendLine()
            detail.appendLine()
            detail.append("提示：当前为未成年人，体脂率估算结果仅供参考")
        }

        bodyFatDescription.text = detail.toString()
    }

    /**
     * Restores the placeholder text and a neutral gray color, and clears the detail text, for any
     * empty, non-numeric or non-positive input.
     */
    private fun resetDisplay() {
        bodyFatValue.text = "--"
        bodyFatCategory.text = "请输入身高、体重和年龄"
        bodyFatCategory.setTextColor(Color.parseColor("#757575"))
        bodyFatDescription.text = ""
    }
}
