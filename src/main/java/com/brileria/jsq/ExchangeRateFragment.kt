/*
 * Shows a currency converter screen: it loads a list of currencies with rates through
 * ExchangeRateService, fills both spinners and a rate list from it, and recomputes the converted
 * amount whenever the amount text or either spinner selection changes. The setup in onViewCreated
 * runs in a fixed order: view lookup, listeners, adapters, then an asynchronous load. All
 * conversions read the shared currencyList and currentAmount fields. Until the load succeeds,
 * conversions return early because currencyList is still empty.
 */
package com.brileria.jsq

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat
import kotlinx.coroutines.launch

class ExchangeRateFragment : Fragment() {

    private lateinit var editTextAmount: EditText
    private lateinit var spinnerFromCurrency: Spinner
    private lateinit var spinnerToCurrency: Spinner
    private lateinit var textViewResult: TextView
    private lateinit var textViewRate: TextView
    private lateinit var textViewUpdateTime: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var recyclerViewRates: RecyclerView

    private val exchangeRateService = ExchangeRateService()
    private var currencyList = listOf<Currency>()
    /**
     * Starts at 1.0 to match the "1" preset in initViews, which is set before the watcher is
     * attached and so never reaches this field through it.
     */
    private var currentAmount = 1.0
    private var currencyAdapter: CurrencyAdapter? = null
    private lateinit var rateListAdapter: RateListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exchange_rate, container, false)
    }

    /**
     * initViews must run first because every later step touches the lateinit views.
     * rateListAdapter must also be assigned before the load's success branch calls updateData on
     * it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view)
        setupListeners()
        setupAdapters()
        loadExchangeRates()
    }

    private fun initViews(view: View) {
        editTextAmount = view.findViewById(R.id.editTextAmount)
        spinnerFromCurrency = view.findViewById(R.id.spinnerFromCurrency)
        spinnerToCurrency = view.findViewById(R.id.spinnerToCurrency)
        textViewResult = view.findViewById(R.id.textViewResult)
        textViewRate = view.findViewById(R.id.textViewRate)
        textViewUpdateTime = view.findViewById(R.id.textViewUpdateTime)
        progressBar = view.findViewById(R.id.progressBar)
        recyclerViewRates = view.findViewById(R.id.recyclerViewRates)

        // 设置默认输入值
        editTextAmount.setText("1")
    }

    private fun setupListeners() {
        // 数量输入监听
        editTextAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                try {
                    val amountStr = s.toString()
                    if (amountStr.isNotEmpty()) {
                        currentAmount = amountStr.toDouble()
                        convertCurrency()
                    }
                } catch (e: Exception) {
                    // 输入无效时忽略
                }
            }
        })

        // 货币选择监听
        spinnerFromCurrency.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
                convertCurrency()
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
        }

        spinnerToCurrency.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
                convertCurrency()
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
        }
    }

    /**
     * Starts with an empty list; the real data arrives through updateData once the load succeeds.
     */
    private fun setupAdapters() {
        // 设置RecyclerView适配器
        rateListAdapter = RateListAdapter(emptyList())
        recyclerViewRates.layoutManager = LinearLayoutManager(context)
        recyclerViewRates.adapter = rateListAdapter
    }

    private fun loadExchangeRates() {
        // 显示加载进度
        progressBar.visibility = View.VISIBLE

        // 使用lifecycleScope来自动处理协程生命周期
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val result = exchangeRateService.fetchExchangeRates()

                if (result.isSuccess) {
                    // Kotlin's Result is used: isSuccess comes first, and the elvis fallback to
                    // emptyList keeps later conversions on their early return.
                    currencyList = result.getOrNull() ?: emptyList()

                    // 更新UI
                    rateListAdapter.updateData(currencyList)
                    setupCurrencySpinners()
                    textViewUpdateTime.text = "更新时间: ${exchangeRateService.getCurrentTimeString()}"

                    // 隐藏进度条
                    progressBar.visibility = View.GONE

                    // 执行初始转换
                    convertCurrency()
                } else {
                    val error = result.exceptionOrNull()
                    Toast.makeText(context, "获取汇率失败: ${error?.message ?: "未知错误"}", Toast.LENGTH_LONG).show()
                    progressBar.visibility = View.GONE
                }
            } catch (e: Exception) {
                Toast.makeText(context, "获取汇率失败: ${e.message}", Toast.LENGTH_LONG).show()
                progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * Skipped when the fragment has no context. Both spinners share one adapter over the same
     * list, so a position means the same currency in each.
     */
    private fun setupCurrencySpinners() {
        context?.let { ctx ->
            currencyAdapter = CurrencyAdapter(ctx, currencyList)
            spinnerFromCurrency.adapter = currencyAdapter
            spinnerToCurrency.adapter = currencyAdapter

            // 默认选择CNY到USD
            val cnyIndex = currencyList.indexOfFirst { it.code == "CNY" }
            val usdIndex = currencyList.indexOfFirst { it.code == "USD" }

            if (cnyIndex >= 0) {
                spinnerFromCurrency.setSelection(cnyIndex)
            }
            if (usdIndex >= 0) {
                spinnerToCurrency.setSelection(usdIndex)
            } else if (currencyList.size > 1) {
                // 如果找不到USD，选择另一个货币
                spinnerToCurrency.setSelection(if (spinnerFromCurrency.selectedItemPosition == 0) 1 else 0)
            }
        }
    }

    /**
     * Entry point for all three listeners and the load. It returns early until both currencyList
     * and currencyAdapter are set, or if either spinner has no Currency selected.
     */
    private fun convertCurrency() {
        try {
            if (currencyList.isEmpty() || currencyAdapter == null) return

            val fromCurrency = spinnerFromCurrency.selectedItem as? Currency ?: return
            val toCurrency = spinnerToCurrency.selectedItem as? Currency ?: return

            val convertedAmount = convertAmount(currentAmount, fromCurrency, toCurrency)
            // Groups thousands and keeps up to three decimals, for example 13888.8888 becomes
            // "13,888.889".
            val df = DecimalFormat("#,##0.###")
            textViewResult.text = df.format(convertedAmount)

            // 更新汇率显示
            updateRateInfo(fromCurrency, toCurrency)

        } catch (e: Exception) {
            textViewResult.text = ""
            textViewRate.text = ""
        }
    }

    /**
     * Each rate is taken against a common base. With from.rate 7.2, to.rate 1.0 and amount 100,
     * the result is 100 × (1.0 / 7.2) ≈ 13.889. Double division by a zero rate gives Infinity or
     * NaN rather than throwing.
     */
    private fun convertAmount(amount: Double, fromCurrency: Currency, toCurrency: Currency): Double {
        // 转换公式：金额 * (目标货币汇率 / 源货币汇率)
        return amount * (toCurrency.rate / fromCurrency.rate)
    }

    /**
     * Uses the same ratio as convertAmount but with four decimals. With the rates above, this
     * shows "1 CNY = 0.1389 USD".
     */
    private fun updateRateInfo(fromCurrency: Currency, toCurrency: Currency) {
        try {
            val rate = toCurrency.rate / fromCurrency.rate
            val df = DecimalFormat("#,##0.####")
            textViewRate.text = "1 ${fromCurrency.code} = ${df.format(rate)} ${toCurrency.code}"
        } catch (e: Exception) {
            textViewRate.text = ""
        }
    }
}
