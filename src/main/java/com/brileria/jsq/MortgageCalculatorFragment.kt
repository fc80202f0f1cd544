/*
 * Reads a loan amount, an annual rate in percent and a term in years, checks them, and shows the
 * monthly payment, total interest and total repayment of an equal-installment loan. onCreateView
 * binds the views and wires the button; calculate runs only on click, stops at the first invalid
 * input with a toast, and hands the annuity formula to monthlyPayment.
 */
package com.brileria.jsq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import java.text.DecimalFormat
import kotlin.math.pow

/**
 * 房贷计算器（等额本息）：贷款金额（元）、年利率（%）和年限，算出月供、支付利息和还款总额。
 */
class MortgageCalculatorFragment : Fragment() {

    private lateinit var etLoanAmount: EditText
    private lateinit var etAnnualRate: EditText
    private lateinit var etLoanYears: EditText
    private lateinit var tvMonthlyPayment: TextView
    private lateinit var tvTotalInterest: TextView
    private lateinit var tvTotalRepayment: TextView

    /**
     * Groups thousands and keeps exactly two decimals, e.g. 1234567.891 becomes 1,234,567.89.
     */
    private val moneyFormat = DecimalFormat("#,##0.00")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_mortgage_calculator, container, false)
        etLoanAmount = view.findViewById(R.id.etLoanAmount)
        etAnnualRate = view.findViewById(R.id.etAnnualRate)
        etLoanYears = view.findViewById(R.id.etLoanYears)
        tvMonthlyPayment = view.findViewById(R.id.tvMonthlyPayment)
        tvTotalInterest = view.findViewById(R.id.tvTotalInterest)
        tvTotalRepayment = view.findViewById(R.id.tvTotalRepayment)
        view.findViewById<Button>(R.id.btnCalculateMortgage).setOnClickListener { calculate() }
        return view
    }

    private fun calculate() {
        val principal = etLoanAmount.text.toString().trim().toDoubleOrNull()
        val annualRate = etAnnualRate.text.toString().trim().toDoubleOrNull()
        val years = etLoanYears.text.toString().trim().toIntOrNull()
        // Checks run in this order and each failure returns, so at most one toast appears per
        // click and the result fields keep their previous values.
        if (principal == null || principal <= 0) {
            Toast.makeText(context, "贷款金额必须大于0", Toast.LENGTH_SHORT).show()
            return
        }
        if (annualRate == null || annualRate < 0) {
            Toast.makeText(context, "请输入正确的年利率", Toast.LENGTH_SHORT).show()
            return
        }
        // The 1..50 range keeps the month count between 12 and 600.
        if (years == null || years !in 1..50) {
            Toast.makeText(context, "贷款年限应为1到50年", Toast.LENGTH_SHORT).show()
            return
        }

        val monthly = monthlyPayment(principal, annualRate, years * 12)
        // Totals use the unrounded monthly payment; only the displayed text is rounded. Interest
        // is total minus principal, e.g. 120000 at 0% over 1 year gives 10000 a month, total
        // 120000, interest 0.
        val total = monthly * years * 12
        tvMonthlyPayment.text = "¥${moneyFormat.format(monthly)}"
        tvTotalInterest.text = "¥${moneyFormat.format(total - principal)}"
        tvTotalRepayment.text = "¥${moneyFormat.format(total)}"
    }

    /** 等额本息月供：P·r·(1+r)^n / ((1+r)^n − 1)，月利率 r 为 0 时即 P / n */
    private fun monthlyPayment(principal: Double, annualRatePercent: Double, months: Int): Double {
        // Percent to monthly fraction, e.g. 6 becomes 0.06 / 12 = 0.005.
        val r = annualRatePercent / 100 / 12
        // At a zero rate growth - 1 would be 0 and the formula would divide by zero, so the
        // payment falls back to an even split.
        if (r == 0.0) return principal / months
        val growth = (1 + r).pow(months)
        // Example: 120000 at 6% for 12 months gives r = 0.005 and growth ≈ 1.0616778, so 120000 ×
        // 0.005 × 1.0616778 / 0.0616778 ≈ 10327.97 a month.
        return principal * r * growth / (growth - 1)
    }
}
