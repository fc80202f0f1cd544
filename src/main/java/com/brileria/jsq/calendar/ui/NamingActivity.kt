/*
 * Collects a surname, gender, birth date and naming style from a form, checks them, builds a
 * NamingRequest and asks the repository's getCachedNaming extension for suggestions. The returned
 * names go into a list, and failures go into an error label. onCreate wires the views, the spinner
 * and the list before any click can reach submitNaming. showDatePicker stores the chosen date in
 * selectedBirthDate, which submitNaming then reads. loadNaming runs in lifecycleScope and hides
 * the old result and error while a request is pending.
 */
package com.brileria.jsq.calendar.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.brileria.jsq.R
import com.brileria.jsq.calendar.data.model.NamingData
import com.brileria.jsq.calendar.data.model.NamingRequest
import com.brileria.jsq.calendar.data.repository.CalendarRepository
import com.brileria.jsq.calendar.data.repository.getCachedNaming
import com.brileria.jsq.calendar.ui.adapter.NameSuggestionAdapter
import com.brileria.jsq.calendar.ui.widget.WheelDatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

class NamingActivity : BaseCalendarActivity() {

    companion object {
        private const val TAG = "NamingActivity"
    }

    private lateinit var repository: CalendarRepository

    private lateinit var etSurname: TextInputEditText
    private lateinit var rgGender: RadioGroup
    private lateinit var tvBirthDate: TextView
    private lateinit var spinnerStyle: Spinner
    private lateinit var btnSubmit: MaterialButton
    private lateinit var cardResult: LinearLayout
    private lateinit var rvNames: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvError: TextView
    private lateinit var tvResultTitle: TextView
    private lateinit var adapter: NameSuggestionAdapter

    /**
     * Stays null until the picker returns a date. submitNaming refuses to send while it is null,
     * and showDatePicker reopens on it.
     */
    private var selectedBirthDate: Calendar? = null
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private val displayDateFormat = SimpleDateFormat("yyyy年M月d日", Locale.CHINA)

    /**
     * Parallel to styleValues by index: the spinner shows this array, and the request carries the
     * styleValues entry at the same position, so position 1 sends "modern". Both arrays must keep
     * the same order and length.
     */
    private val styleOptions = arrayOf("传统古风", "现代时尚", "文学诗意")
    private val styleValues = arrayOf("traditional", "modern", "literary")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_naming)

        repository = CalendarRepository.getInstance(this)

        // initViews must run first, because setupSpinner and setupRecyclerView use the lateinit
        // views that it assigns.
        initViews()
        setupSpinner()
        setupRecyclerView()
    }

    private fun initViews() {
        setupTopBar(R.id.topNavigationContainer, "起名")

        etSurname = findViewById(R.id.etSurname)
        rgGender = findViewById(R.id.rgGender)
        tvBirthDate = findViewById(R.id.tvBirthDate)
        spinnerStyle = findViewById(R.id.spinnerStyle)
        btnSubmit = findViewById(R.id.btnSubmit)
        cardResult = findViewById(R.id.cardResult)
        rvNames = findViewById(R.id.rvNames)
        progressBar = findViewById(R.id.progressBar)
        tvError = findViewById(R.id.tvError)
        tvResultTitle = findViewById(R.id.tvResultTitle)

        val layoutBirthDate = findViewById<LinearLayout>(R.id.layoutBirthDate)
        layoutBirthDate.setOnClickListener { showDatePicker() }

        btnSubmit.setOnClickListener { submitNaming() }
    }

    private fun setupSpinner() {
        val styleAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, styleOptions)
        styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerStyle.adapter = styleAdapter
    }

    private fun setupRecyclerView() {
        // Tapping a suggestion only shows a toast. The choice is not stored anywhere.
        adapter = NameSuggestionAdapter { nameData ->
            Toast.makeText(this, "已选择: ${nameData.name}", Toast.LENGTH_SHORT).show()
        }
        rvNames.layoutManager = LinearLayoutManager(this)
        rvNames.adapter = adapter
    }

    private fun showDatePicker() {
        // With no earlier choice, the picker opens on the current date.
        val currentDate = selectedBirthDate ?: Calendar.getInstance()

        WheelDatePickerDialog.show(
            context = this,
            initialDate = currentDate
        ) { selectedDate ->
            selectedBirthDate = selectedDate
            tvBirthDate.text = displayDateFormat.format(selectedDate.time)
        }
    }

    private fun submitNaming() {
        // Null text or whitespace-only input ends up empty and is rejected as a missing surname.
        val surname = etSurname.text?.toString()?.trim()
        if (surname.isNullOrEmpty()) {
            showError("请输入姓氏")
            return
        }

        if (selectedBirthDate == null) {
            showError("请选择出生日期")
            return
        }

        // Any state other than rbMale being checked, including no button checked, sends "female".
        val gender = if (rgGender.checkedRadioButtonId == R.id.rbMale) "male" else "female"
        // Cannot be null here, because the check above returns early in that case.
        val birthDate = dateFormat.format(selectedBirthDate!!.time)
        // getOrNull covers an out-of-range position, such as -1 when nothing is selected, by
        // falling back to "traditional".
        val style = styleValues.getOrNull(spinnerStyle.selectedItemPosition) ?: "traditional"

        // The arguments are positional, so their order must match NamingRequest's constructor.
        val request = NamingRequest(
            surname,
            gender,
            birthDate,
            null,
            style,
            10
        )

        loadNaming(request)
    }

    private fun loadNaming(request: NamingRequest) {
        lifecycleScope.launch {
            // Clearing the old error and result first keeps stale output from showing during the
            // request. Disabling the button stops a second overlapping submit.
            progressBar.visibility = View.VISIBLE
            tvError.visibility = View.GONE
            cardResult.visibility = View.GONE
            btnSubmit.isEnabled = false

            // Exactly one of the two branches runs, depending on the Result. A failure with a null
            // message falls back to the default text.
            repository.getCachedNaming(request)
                .onSuccess { data ->
                    showResult(data)
                }.onFailure { error ->
                    showError(error.message ?: "起名失败")
                }

            // Runs after either branch, so the button is re-enabled after both success and
            // failure.
            progressBar.visibility = View.GONE
            btnSubmit.isEnabled = true
        }
    }

    private fun showResult(naming: NamingData) {
        cardResult.visibility = View.VISIBLE
        tvResultTitle.text = "推荐名字（${naming.names.size}个）"
        Log.i(TAG, "showResult size=${naming.names.size} surname=${naming.surname}")
        adapter.setData(naming.names)
    }

    /**
     * Leaves the result card untouched, so a validation error shown by submitNaming appears beside
     * any earlier results.
     */
    private fun showError(message: String) {
        tvError.visibility = View.VISIBLE
        tvError.text = message
    }
}
