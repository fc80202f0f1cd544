/*
 * Supplies a fixed, hard-coded list of currencies and a formatted timestamp. fetchExchangeRates
 * builds the list on the IO dispatcher and wraps it in a Result, logging any exception and
 * returning it as a failure. getCurrentTimeString is independent and no state is shared between
 * the two.
 */
package com.brileria.jsq

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExchangeRateService {
    private val TAG = "ExchangeRateService"

    /**
     * Must be called from a coroutine; errors come back as Result.failure instead of being thrown.
     */
    suspend fun fetchExchangeRates(): Result<List<Currency>> = withContext(Dispatchers.IO) {
        try {
            val currencyList = createMockData()
            Result.success(currencyList)
        } catch (e: Exception) {
            Log.e(TAG, "Error creating mock exchange rates", e)
            Result.failure(e)
        }
    }

    /**
     * 创建模拟数据
     */
    private fun createMockData(): List<Currency> {
        val list: MutableList<Currency> = ArrayList()
        list.add(Currency(name = "新台币", code = "TWD", rate = 31.0, symbol = "NT$"))
        // USD is the only entry with rate 1.0; CNY and JPY share the symbol ¥, so a symbol alone
        // does not identify a currency.
        list.add(Currency(name = "美元", code = "USD", rate = 1.0, symbol = "$"))
        list.add(Currency(name = "人民币", code = "CNY", rate = 7.24, symbol = "¥"))
        list.add(Currency(name = "欧元", code = "EUR", rate = 0.92, symbol = "€"))
        list.add(Currency(name = "英镑", code = "GBP", rate = 0.79, symbol = "£"))
        list.add(Currency(name = "日元", code = "JPY", rate = 157.0, symbol = "¥"))
        list.add(Currency(name = "韩元", code = "KRW", rate = 1370.0, symbol = "₩"))
        list.add(Currency(name = "澳大利亚元", code = "AUD", rate = 1.52, symbol = "A$"))
        list.add(Currency(name = "加拿大元", code = "CAD", rate = 1.37, symbol = "C$"))
        list.add(Currency(name = "新加坡元", code = "SGD", rate = 1.35, symbol = "S$"))
        list.add(Currency(name = "港币", code = "HKD", rate = 7.81, symbol = "HK$"))
        return list
    }

    /**
     * 获取当前时间字符串
     */
    fun getCurrentTimeString(): String {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared; the
        // time uses the device's default time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return dateFormat.format(Date())
    }
}
