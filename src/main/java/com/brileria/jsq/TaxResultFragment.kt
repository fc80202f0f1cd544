/*
 * Shows the same five calculation results as TaxResultActivity, but as a fragment fed through its
 * arguments Bundle. newInstance packs the values under fixed keys, onCreate copies them into
 * fields, and onCreateView inflates the layout and writes the fields out formatted. The order
 * matters: the fields must be filled in onCreate before onCreateView reads them, and the views
 * must be bound before updateResultDisplay touches them.
 */
package com.brileria.jsq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.text.DecimalFormat

class TaxResultFragment : Fragment() {

    private lateinit var textViewResultMonthlySalary: TextView
    private lateinit var textViewResultMonthlyInsurance: TextView
    private lateinit var textViewResultAdditionalDeduction: TextView
    private lateinit var textViewResultMonthlyTax: TextView
    private lateinit var textViewResultAfterTaxSalary: TextView

    // 结果数据
    private var monthlySalary: Double = 0.0
    /**
     * These keep their 0.0 defaults until onCreate copies the arguments in.
     */
    private var monthlyInsurance: Double = 0.0
    private var additionalDeduction: Double = 0.0
    private var monthlyTax: Double = 0.0
    private var afterTaxSalary: Double = 0.0

    companion object {
        /**
         * Passing the values through arguments, not a constructor, lets the framework restore them
         * when it recreates the fragment with its no-argument constructor.
         */
        fun newInstance(monthlySalary: Double, monthlyInsurance: Double, 
                       additionalDeduction: Double, monthlyTax: Double, 
                       afterTaxSalary: Double): TaxResultFragment {
            val fragment = TaxResultFragment()
            val args = Bundle()
            args.putDouble("monthlySalary", monthlySalary)
            args.putDouble("monthlyInsurance", monthlyInsurance)
            args.putDouble("additionalDeduction", additionalDeduction)
            args.putDouble("monthlyTax", monthlyTax)
            args.putDouble("afterTaxSalary", afterTaxSalary)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments Bundle, the fields stay 0.0; each key read here must match one written
        // in newInstance.
        arguments?.let {
            monthlySalary = it.getDouble("monthlySalary", 0.0)
            monthlyInsurance = it.getDouble("monthlyInsurance", 0.0)
            additionalDeduction = it.getDouble("additionalDeduction", 0.0)
            monthlyTax = it.getDouble("monthlyTax", 0.0)
            afterTaxSalary = it.getDouble("afterTaxSalary", 0.0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the view to the container.
        val view = inflater.inflate(R.layout.fragment_tax_result, container, false)
        initViews(view)
        // Must follow initViews, since it writes into the lateinit text views.
        updateResultDisplay()
        return view
    }

    private fun initViews(view: View) {
        textViewResultMonthlySalary = view.findViewById(R.id.textViewResultMonthlySalary)
        textViewResultMonthlyInsurance = view.findViewById(R.id.textViewResultMonthlyInsurance)
        textViewResultAdditionalDeduction = view.findViewById(R.id.textViewResultAdditionalDeduction)
        textViewResultMonthlyTax = view.findViewById(R.id.textViewResultMonthlyTax)
        textViewResultAfterTaxSalary = view.findViewById(R.id.textViewResultAfterTaxSalary)
    }

    private fun updateResultDisplay() {
        textViewResultMonthlySalary.text = formatNumber(monthlySalary)
        textViewResultMonthlyInsurance.text = formatNumber(monthlyInsurance)
        textViewResultAdditionalDeduction.text = formatNumber(additionalDeduction)
        textViewResultMonthlyTax.text = formatNumber(monthlyTax)
        textViewResultAfterTaxSalary.text = formatNumber(afterTaxSalary)
    }

    private fun formatNumber(number: Double): String {
        // Uses the "#,##0.00" pattern, so 790 shows as 790.00 and 17210 as 17,210.00.
        val decimalFormat = DecimalFormat("#,##0.00")
        return decimalFormat.format(number)
    }
}
