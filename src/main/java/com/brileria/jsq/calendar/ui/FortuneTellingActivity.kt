/*
 * Collects a name, gender, birth date and optional two-hour birth period, sends them as a
 * FortuneRequest to the repository, and shows the answer in a result card. onCreate binds the
 * views and fills the period spinner. Tapping the date row opens a wheel picker whose callback
 * stores the chosen date. Submitting validates the form, then loadFortune calls the repository in
 * lifecycleScope, hiding earlier output and disabling the button until the result arrives. Success
 * fills the card through showResult, while failures and validation problems share one error text
 * view.
 */
package com.brileria.jsq.calendar.ui

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.brileria.jsq.R
import com.brileria.jsq.calendar.data.model.FortuneData
import com.brileria.jsq.calendar.data.model.FortuneRequest
import com.brileria.jsq.calendar.data.repository.CalendarRepository
import com.brileria.jsq.calendar.ui.widget.WheelDatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * 算命页面
 */
class FortuneTellingActivity : BaseCalendarActivity() {

    private lateinit var repository: CalendarRepository

    private lateinit var etName: TextInputEditText
    private lateinit var rgGender: RadioGroup
    private lateinit var tvBirthDate: TextView
    private lateinit var spinnerBirthTime: Spinner
    private lateinit var btnSubmit: MaterialButton
    private lateinit var cardResult: LinearLayout
    private lateinit var tvBaZi: TextView
    private lateinit var tvFiveElements: TextView
    private lateinit var tvZodiacConstellation: TextView
    private lateinit var tvFateSummary: TextView
    private lateinit var layoutLucky: LinearLayout
    private lateinit var tvLuckyNumbers: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvError: TextView

    /**
     * Null until the picker returns a date; submitFortune stops while it is null, and
     * showDatePicker reuses it as the picker's starting value.
     */
    private var selectedBirthDate: Calendar? = null
    /**
     * This format is the one sent in the request, e.g. 1990-03-05, while displayDateFormat only
     * labels the row, e.g. 1990年3月5日.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private val displayDateFormat = SimpleDateFormat("yyyy年M月d日", Locale.CHINA)

    private val birthTimeOptions = arrayOf(
        "不确定",
        "子时 (23:00-01:00)",
        "丑时 (01:00-03:00)",
        "寅时 (03:00-05:00)",
        "卯时 (05:00-07:00)",
        "辰时 (07:00-09:00)",
        "巳时 (09:00-11:00)",
        "午时 (11:00-13:00)",
        "未时 (13:00-15:00)",
        "申时 (15:00-17:00)",
        "酉时 (17:00-19:00)",
        "戌时 (19:00-21:00)",
        "亥时 (21:00-23:00)"
    )

    /**
     * Index-aligned with birthTimeOptions: position 0, the uncertain choice, maps to null, and
     * position 1, 子时, maps to "23:00", the start of its period, so both arrays must keep the same
     * length and order.
     */
    private val birthTimeValues = arrayOf(
        null, "23:00", "01:00", "03:00", "05:00", "07:00", "09:00",
        "11:00", "13:00", "15:00", "17:00", "19:00", "21:00"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fortune_telling)

        repository = CalendarRepository.getInstance(this)

        initViews()
        setupSpinner()
    }

    private fun initViews() {
        setupTopBar(R.id.topNavigationContainer, "算命")

        etName = findViewById(R.id.etName)
        rgGender = findViewById(R.id.rgGender)
        tvBirthDate = findViewById(R.id.tvBirthDate)
        spinnerBirthTime = findViewById(R.id.spinnerBirthTime)
        btnSubmit = findViewById(R.id.btnSubmit)
        cardResult = findViewById(R.id.cardResult)
        tvBaZi = findViewById(R.id.tvBaZi)
        tvFiveElements = findViewById(R.id.tvFiveElements)
        tvZodiacConstellation = findViewById(R.id.tvZodiacConstellation)
        tvFateSummary = findViewById(R.id.tvFateSummary)
        layoutLucky = findViewById(R.id.layoutLucky)
        tvLuckyNumbers = findViewById(R.id.tvLuckyNumbers)
        progressBar = findViewById(R.id.progressBar)
        tvError = findViewById(R.id.tvError)

        findViewById<LinearLayout>(R.id.layoutBirthDate).setOnClickListener {
            showDatePicker()
        }

        btnSubmit.setOnClickListener {
            submitFortune()
        }
    }

    private fun setupSpinner() {
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, birthTimeOptions)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerBirthTime.adapter = adapter
    }

    private fun showDatePicker() {
        // With no earlier choice the picker opens on today's month and day, but in 1990.
        val defaultCalendar = selectedBirthDate ?: Calendar.getInstance().apply {
            set(Calendar.YEAR, 1990)
        }

        WheelDatePickerDialog.show(this, defaultCalendar) { calendar ->
            selectedBirthDate = calendar
            // Only the date part of the chosen Calendar matters, since both formats print year,
            // month and day.
            tvBirthDate.text = displayDateFormat.format(calendar.time)
        }
    }

    private fun submitFortune() {
        val name = etName.text?.toString()?.trim()
        if (name.isNullOrEmpty()) {
            showError("请输入姓名")
            return
        }

        val birthDate = selectedBirthDate
        if (birthDate == null) {
            showError("请选择出生日期")
            return
        }

        // Any checked id other than rbMale, including -1 when nothing is checked, sends "female".
        val gender = if (rgGender.checkedRadioButtonId == R.id.rbMale) "male" else "female"
        val birthDateStr = dateFormat.format(birthDate.time)
        val selectedTimeIndex = spinnerBirthTime.selectedItemPosition
        // getOrNull turns an out-of-range position, such as -1 when nothing is selected, into
        // null, the same value as the uncertain choice, instead of throwing.
        val birthTime = birthTimeValues.getOrNull(selectedTimeIndex)

        val request = FortuneRequest(
            name,
            gender,
            birthDateStr,
            birthTime,
            null
        )

        loadFortune(request)
    }

    private fun loadFortune(request: FortuneRequest) {
        // lifecycleScope cancels this coroutine when the activity is destroyed, so the view
        // updates after the suspending call do not run on a finished screen.
        lifecycleScope.launch {
            progressBar.visibility = View.VISIBLE
            tvError.visibility = View.GONE
            cardResult.visibility = View.GONE
            // Disabling the button keeps a second request from starting while one is still
            // running.
            btnSubmit.isEnabled = false

            val result = repository.getFortune(request)

            result.onSuccess { data ->
                showResult(data)
            }.onFailure { e ->
                showError(e.message ?: "测算失败")
            }

            // Runs after either branch, so the spinner is hidden and the button is re-enabled
            // whether the call succeeded or failed.
            progressBar.visibility = View.GONE
            btnSubmit.isEnabled = true
        }
    }

    private fun showResult(fortune: FortuneData) {
        cardResult.visibility = View.VISIBLE

        tvBaZi.text = fortune.baZi
        tvFiveElements.text = fortune.fiveElements
        // Zodiac and constellation share one line, joined with " / ".
        tvZodiacConstellation.text = "${fortune.zodiac} / ${fortune.constellation}"
        tvFateSummary.text = fortune.fateSummary

        val luckyNumbers = fortune.luckyNumbers
        // A null or empty list hides the whole lucky row; a list such as [3, 8] shows "3, 8".
        if (!luckyNumbers.isNullOrEmpty()) {
            layoutLucky.visibility = View.VISIBLE
            tvLuckyNumbers.text = luckyNumbers.joinToString(", ")
        } else {
            layoutLucky.visibility = View.GONE
        }
    }

    /**
     * Only reveals the message; a result card that is already visible stays on screen when a later
     * validation error appears.
     */
    private fun showError(message: String) {
        tvError.visibility = View.VISIBLE
        tvError.text = message
    }
}
