/*
 * Turns the salary and deduction fields into one month's withholding tax and opens
 * TaxResultActivity with the figures. The button handler runs calculateTax, which parses every
 * field, validates it, subtracts insurance, deductions and a fixed 5000, and picks a bracket from
 * the annualised amount. Views must be bound in onCreateView before the listener can run, because
 * the lateinit fields are read on each click. Results cross to the next screen only as Intent
 * extras, under keys that TaxResultActivity reads back by the same names.
 */
package com.brileria.jsq

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.text.DecimalFormat

class TaxCalculatorFragment : Fragment() {

    /**
     * Bound in initViews during onCreateView; reading any of these before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var editTextMonthlySalary: EditText
    private lateinit var editTextMonthlyInsurance: EditText
    private lateinit var editTextChildEducation: EditText
    private lateinit var editTextContinuingEducation: EditText
    private lateinit var editTextHousingLoanInterest: EditText
    private lateinit var editTextHousingRent: EditText
    private lateinit var editTextElderlySupport: EditText
    private lateinit var buttonCalculate: Button

    // 工资薪金预扣率表
    private val taxRates = arrayOf(
        0.03, 0.10, 0.20, 0.25, 0.30, 0.35, 0.45
    )
    private val taxThresholds = arrayOf(
        0.0, 36000.0, 144000.0, 300000.0, 420000.0, 660000.0, 960000.0
    )
    private val quickDeductions = arrayOf(
        0.0, 2520.0, 16920.0, 31920.0, 52920.0, 85920.0, 181920.0
    )

    /**
     * Groups thousands and keeps exactly two decimals, so 1234567.891 becomes 1,234,567.89;
     * separators follow the default locale.
     */
    private val decimalFormat = DecimalFormat("#,##0.00")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_tax_calculator, container, false)
        initViews(view)
        // Must run after initViews, since it reads the lateinit button.
        setupListeners()
        return view
    }

    private fun initViews(view: View) {
        editTextMonthlySalary = view.findViewById(R.id.editTextMonthlySalary)
        editTextMonthlyInsurance = view.findViewById(R.id.editTextMonthlyInsurance)
        editTextChildEducation = view.findViewById(R.id.editTextChildEducation)
        editTextContinuingEducation = view.findViewById(R.id.editTextContinuingEducation)
        editTextHousingLoanInterest = view.findViewById(R.id.editTextHousingLoanInterest)
        editTextHousingRent = view.findViewById(R.id.editTextHousingRent)
        editTextElderlySupport = view.findViewById(R.id.editTextElderlySupport)
        buttonCalculate = view.findViewById(R.id.buttonCalculate)
    }

    private fun setupListeners() {
        buttonCalculate.setOnClickListener {
            calculateTax()
        }
    }

    /**
     * Reads all fields, rejects non-positive salary and negative insurance or summed deduction,
     * then applies the bracket formula to one month's taxable income and opens the result screen.
     */
    private fun calculateTax() {
        try {
            // 获取输入值
            val monthlySalary = editTextMonthlySalary.text.toString().toDoubleOrNull() ?: 0.0
            val monthlyInsurance = editTextMonthlyInsurance.text.toString().toDoubleOrNull() ?: 0.0

            // 专项附加扣除
            val childEducation = editTextChildEducation.text.toString().toDoubleOrNull() ?: 0.0
            val continuingEducation = editTextContinuingEducation.text.toString().toDoubleOrNull() ?: 0.0
            val housingLoanInterest = editTextHousingLoanInterest.text.toString().toDoubleOrNull() ?: 0.0
            val housingRent = editTextHousingRent.text.toString().toDoubleOrNull() ?: 0.0
            val elderlySupport = editTextElderlySupport.text.toString().toDoubleOrNull() ?: 0.0

            // Summed before validation, so only the total is checked, not each field.
            val additionalDeduction = childEducation + continuingEducation + housingLoanInterest +
                    housingRent + elderlySupport

            // 验证输入
            if (monthlySalary <= 0) {
                // Each failed check shows its toast and returns before any navigation, leaving the
                // inputs as typed.
                Toast.makeText(context, "工资薪金必须大于0", Toast.LENGTH_SHORT).show()
                return
            }

            if (monthlyInsurance < 0) {
                Toast.makeText(context, "五险一金不能小于0", Toast.LENGTH_SHORT).show()
                return
            }

            // Checked on the sum, so zero deductions pass, and a negative field passes when the
            // others outweigh it.
            if (additionalDeduction < 0) {
                Toast.makeText(context, "专项附加扣除不能小于0", Toast.LENGTH_SHORT).show()
                return
            }

            // 计算应税所得额（本月收入 - 五险一金 - 专项附加扣除 - 基本减除费用）
            val monthlyIncome = monthlySalary - monthlyInsurance
            // Salary 20000, insurance 2000 and deductions 3000 give monthlyIncome 18000 and
            // taxableIncome 10000.
            val taxableIncome = monthlyIncome - additionalDeduction - 5000.0 // 基本减除费用5000元

            // 如果应纳税所得额小于等于0，则不需要缴纳个人所得税
            if (taxableIncome <= 0) {
                // In the zero-tax case monthlyIncome itself is passed as the after-tax figure and
                // nothing is printed; salary 8000, insurance 1000 and deductions 2000 give 7000.
                navigateToResultPage(monthlySalary, monthlyInsurance, additionalDeduction, 0.0, monthlyIncome)
                return
            }

            // 确定适用的税率和速算扣除数
            var taxRate = 0.0
            var quickDeduction = 0.0
            // Bounds use <=, so an amount exactly on a bound takes the lower rate. Bounds and quick
            // deductions are annual, so the month's income is compared ×12 and the deduction taken
            // /12. With 10000 taxable the second branch applies: 10000 × 0.10 − 2520 / 12 = 790.
            when {
                // As monthly amounts the bounds are 3000, 12000, 25000, 35000, 55000 and 80000.
                taxableIncome * 12 <= 36000 -> {
                    taxRate = 0.03
                    quickDeduction = 0.0
                }
                taxableIncome * 12 <= 144000 -> {
                    taxRate = 0.10
                    quickDeduction = 2520.0
                }
                taxableIncome * 12 <= 300000 -> {
                    taxRate = 0.20
                    quickDeduction = 16920.0
                }
                taxableIncome * 12 <= 420000 -> {
                    taxRate = 0.25
                    quickDeduction = 31920.0
                }
                taxableIncome * 12 <= 660000 -> {
                    taxRate = 0.30
                    quickDeduction = 52920.0
                }
                taxableIncome * 12 <= 960000 -> {
                    taxRate = 0.35
                    quickDeduction = 85920.0
                }
                else -> {
                    // Reached only when taxable income exceeds 80000 a month, that is 960000 a
                    // year.
                    taxRate = 0.45
                    quickDeduction = 181920.0
                }
            }

            // 计算应缴税额 = 应纳税所得额 × 适用税率 - 速算扣除数 / 12
            var tax = taxableIncome * taxRate - quickDeduction / 12
            // Written as a negated comparison so that a NaN result is also reset to 0.
            if (!(tax > 0.0)) {
                tax = 0.0
            }

            // 税后所得 = 本月收入 - 应缴税额
            val afterTaxIncome = monthlyIncome - tax

            // 打印计算过程
            val calculationProcess = "\n" + """
                计算过程：
                1. 应纳税所得额计算：
                   - 本月工资收入：${monthlySalary}
                   - 五险一金：${monthlyInsurance}
                   - 专项附加扣除：${additionalDeduction}
                   - 基本减除费用：5000.0
                   - 应纳税所得额：${taxableIncome}
                
                2. 确定适用税率和速算扣除数：
                   - 适用税率：${taxRate * 100}%
                   - 速算扣除数：${quickDeduction}
                
                3. 计算应缴税额：
                   - 计算公式：${taxableIncome} × ${taxRate} - ${quickDeduction} / 12
                   - 当月应缴税额：${tax}
                
                4. 税后所得和本月扣除：
                   - 税后所得：${afterTaxIncome}
                   - 本月扣除：${monthlyInsurance + tax}
            """.trimIndent()

            // The trace goes only to standard output, unformatted; with the 10000 example, tax 790
            // leaves after-tax income 17210, and the printed monthly deduction is 2000 + 790 =
            // 2790.
            println(calculationProcess)

            // 跳转到结果页面
            navigateToResultPage(monthlySalary, monthlyInsurance, additionalDeduction, tax, afterTaxIncome)

        } catch (e: Exception) {
            // Any exception thrown while reading, computing or starting the activity is reported
            // the same way, and no result screen opens.
            Toast.makeText(context, "计算出错，请检查输入数据", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * The extra keys must match those read in TaxResultActivity.onCreate; a key that is misspelt
     * on either side shows as 0.00 there.
     */
    private fun navigateToResultPage(monthlySalary: Double, monthlyInsurance: Double, 
                                    additionalDeduction: Double, monthlyTax: Double, 
                                    afterTaxSalary: Double) {
        val intent = Intent(context, TaxResultActivity::class.java).apply {
            putExtra("monthlySalary", monthlySalary)
            putExtra("monthlyInsurance", monthlyInsurance)
            putExtra("additionalDeduction", additionalDeduction)
            putExtra("monthlyTax", monthlyTax)
            putExtra("afterTaxSalary", afterTaxSalary)
        }
        startActivity(intent)
    }

    // 按千分位和两位小数格式化数字
    private fun formatNumber(number: Double): String {
        return decimalFormat.format(number)
    }
}
