/*
 * Shows the five amounts from the tax calculation on their own screen, each formatted with
 * thousands separators and two decimals. onCreate inflates the layout, binds the text views, reads
 * the Intent extras and writes them out in one pass. The action bar's up arrow ends the activity.
 */
package com.brileria.jsq

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.text.DecimalFormat

class TaxResultActivity : AppCompatActivity() {

    private lateinit var textViewResultMonthlySalary: TextView
    private lateinit var textViewResultMonthlyInsurance: TextView
    private lateinit var textViewResultAdditionalDeduction: TextView
    private lateinit var textViewResultMonthlyTax: TextView
    private lateinit var textViewResultAfterTaxSalary: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, or findViewById finds no views.
        setContentView(R.layout.activity_tax_result)

        // 设置ActionBar
        supportActionBar?.apply {
            title = "计算结果"
            // The up arrow sends android.R.id.home to onOptionsItemSelected, which finishes the
            // activity.
            setDisplayHomeAsUpEnabled(true)
        }

        initViews()

        // 获取传递的数据并更新显示
        val monthlySalary = intent.getDoubleExtra("monthlySalary", 0.0)
        // Each extra defaults to 0.0, so a launch without extras shows 0.00 in every field.
        val monthlyInsurance = intent.getDoubleExtra("monthlyInsurance", 0.0)
        val additionalDeduction = intent.getDoubleExtra("additionalDeduction", 0.0)
        val monthlyTax = intent.getDoubleExtra("monthlyTax", 0.0)
        val afterTaxSalary = intent.getDoubleExtra("afterTaxSalary", 0.0)

        updateResultDisplay(monthlySalary, monthlyInsurance, additionalDeduction, monthlyTax, afterTaxSalary)
    }

    private fun initViews() {
        textViewResultMonthlySalary = findViewById(R.id.textViewResultMonthlySalary)
        textViewResultMonthlyInsurance = findViewById(R.id.textViewResultMonthlyInsurance)
        textViewResultAdditionalDeduction = findViewById(R.id.textViewResultAdditionalDeduction)
        textViewResultMonthlyTax = findViewById(R.id.textViewResultMonthlyTax)
        textViewResultAfterTaxSalary = findViewById(R.id.textViewResultAfterTaxSalary)
    }

    private fun updateResultDisplay(monthlySalary: Double, monthlyInsurance: Double,
                                   additionalDeduction: Double, monthlyTax: Double,
                                   afterTaxSalary: Double) {
        textViewResultMonthlySalary.text = formatNumber(monthlySalary)
        textViewResultMonthlyInsurance.text = formatNumber(monthlyInsurance)
        textViewResultAdditionalDeduction.text = formatNumber(additionalDeduction)
        textViewResultMonthlyTax.text = formatNumber(monthlyTax)
        textViewResultAfterTaxSalary.text = formatNumber(afterTaxSalary)
    }

    private fun formatNumber(number: Double): String {
        // Builds a fresh formatter on every call, using the same pattern as the calculator screen.
        val decimalFormat = DecimalFormat("#,##0.00")
        return decimalFormat.format(number)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Returning true marks the event as handled, so the superclass never sees it.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
