/*
 * Runs a four-function calculator screen: taps edit an expression string in the operation view,
 * and the result view shows a live preview, the final value, an error text or a short memory
 * label. The handlers share three flags (lastNumeric, stateError, lastDot), and each handler reads
 * them to decide what input is allowed next, so every handler must leave them matching the text it
 * wrote. Edits that need evaluation go through scheduleCalculation, which debounces onto the main
 * looper and then calls calculateRealTimeResult. Equals evaluates with exp4j after mapping × and ÷
 * to * and /, then stores the expression and result in a history list kept as JSON in
 * SharedPreferences. A memory register adds or subtracts the displayed value, and delayed
 * callbacks later replace the labels it flashes.
 */
package com.brileria.jsq

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import net.objecthunter.exp4j.ExpressionBuilder
import java.util.Locale

class CalculatorFragment : Fragment() {

    private lateinit var textViewResult: TextView
    /**
     * Holds the expression being typed; it is emptied after a successful equals, and onOperator
     * then continues from the result view.
     */
    private lateinit var textViewOperation: TextView

    /**
     * True when the input can take an operator next: after a digit, a result, a memory recall or a
     * history pick. It gates onOperator and onPlusMinus.
     */
    private var lastNumeric = false
    /**
     * Set after a failed evaluation. While it is set, onDecimalPoint, onOperator, onEqual and the
     * memory add/subtract ignore input; a digit, onClear, a history pick or a memory flash reset
     * clears it.
     */
    private var stateError = false
    /**
     * Whether the number segment being typed already contains a dot; onDecimalPoint checks it so
     * that "1.2" cannot become "1.2.".
     */
    private var lastDot = false

    // 用于记录上次计算的表达式哈希值，避免重复计算
    private var lastExpressionHash = 0

    // 内存功能相关变量
    private var memoryValue: Double = 0.0
    /**
     * Separates an empty memory from one holding zero, since M+ 5 then M- 5 leaves memoryValue at
     * 0.0 but still counts as stored.
     */
    private var memoryHasValue: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        val view = inflater.inflate(R.layout.fragment_calculator, container, false)

        textViewResult = view.findViewById(R.id.textViewResult)
        textViewOperation = view.findViewById(R.id.textViewOperation)

        // 初始化显示
        textViewResult.text = "0"
        textViewOperation.text = ""

        // 初始化SharedPreferences
        sharedPreferences = requireActivity().getSharedPreferences("CalculatorPrefs", Context.MODE_PRIVATE)
        
        // 加载历史记录
        loadHistory()

        // The listeners are wired after both text views and sharedPreferences are assigned,
        // because every handler uses those lateinit fields.
        setupNumberButtons(view)
        setupOperatorButtons(view)
        setupFunctionButtons(view)
        setupHistoryButton(view)

        return view
    }

    /**
     * Each digit button sends its own label, so the labels must be the single digit characters
     * that the expression and isSimpleNumber expect.
     */
    private fun setupNumberButtons(view: View) {
        // 数字按钮
        val numberButtons = arrayOf(
            R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9
        )

        for (id in numberButtons) {
            // The ?. call skips any id that is not in the inflated layout.
            view.findViewById<MaterialButton>(id)?.setOnClickListener {
                onDigit((it as MaterialButton).text.toString())
            }
        }

        // 小数点
        view.findViewById<MaterialButton>(R.id.buttonDot)?.setOnClickListener {
            onDecimalPoint()
        }
    }

    /**
     * The labels passed here must be exactly +, -, × or ÷, because the other handlers detect
     * operators by comparing against those characters.
     */
    private fun setupOperatorButtons(view: View) {
        // 运算符
        view.findViewById<MaterialButton>(R.id.buttonAdd).setOnClickListener {
            onOperator((it as MaterialButton).text.toString())
        }
        view.findViewById<MaterialButton>(R.id.buttonSubtract).setOnClickListener {
            onOperator((it as MaterialButton).text.toString())
        }
        view.findViewById<MaterialButton>(R.id.buttonMultiply).setOnClickListener {
            onOperator((it as MaterialButton).text.toString())
        }
        view.findViewById<MaterialButton>(R.id.buttonDivide).setOnClickListener {
            onOperator((it as MaterialButton).text.toString())
        }
    }

    private fun setupFunctionButtons(view: View) {
        // 等于/清除
        view.findViewById<MaterialButton>(R.id.buttonEquals)?.setOnClickListener {
            onEqual()
        }
        view.findViewById<MaterialButton>(R.id.buttonClear)?.setOnClickListener {
            onClear()
        }

        // 百分号按钮执行正负号切换，正负号按钮执行退格
        view.findViewById<MaterialButton>(R.id.buttonPercent)?.setOnClickListener {
            onPlusMinus()
        }
        view.findViewById<MaterialButton>(R.id.buttonPlusMinus)?.setOnClickListener {
            onBackspace()
        }

        // 内存功能按钮
        setupMemoryButtons(view)
    }

    private fun setupHistoryButton(view: View) {
        // 历史记录
        view.findViewById<ImageButton>(R.id.buttonHistory)?.setOnClickListener {
            showHistoryDialog()
        }
    }

    /**
     * Each memory handler writes a label to the result view, and a 500 ms callback later replaces
     * it.
     */
    private fun setupMemoryButtons(view: View) {
        // MC - 清除内存
        view.findViewById<MaterialButton>(R.id.buttonMC)?.setOnClickListener {
            onMemoryClear()
        }

        // M+ - 内存加
        view.findViewById<MaterialButton>(R.id.buttonMPlus)?.setOnClickListener {
            onMemoryPlus()
        }

        // M- - 内存减
        view.findViewById<MaterialButton>(R.id.buttonMMinus)?.setOnClickListener {
            onMemoryMinus()
        }

        // MR - 内存读取
        view.findViewById<MaterialButton>(R.id.buttonMR)?.setOnClickListener {
            onMemoryRecall()
        }
    }

    /**
     * Accepts only digits with at most one dot. For example, "12.5" gives true, while "-5",
     * "1.2.3", "3+4" and "" give false. onDigit uses it to skip evaluation when the expression is
     * a bare number.
     */
    private fun isSimpleNumber(expression: String): Boolean {
        // 检查是否为简单数字（可能包含一个小数点）
        if (expression.isEmpty()) return false
        var dotCount = 0
        for (char in expression) {
            if (char == '.') {
                dotCount++
                if (dotCount > 1) return false
            } else if (!char.isDigit()) {
                return false
            }
        }
        return true
    }

    // 用于延迟计算的Handler和Runnable
    private val calculationHandler = Handler(Looper.getMainLooper())
    /**
     * Keeps the last posted task so that the next schedule, or onDestroyView, can remove it before
     * it runs.
     */
    private var calculationRunnable: Runnable? = null

    // 计算结果缓存，避免重复计算
    private var cachedResult: String = "0"

    // 上次计算的时间戳
    private var lastCalculationTime: Long = 0

    /**
     * The debounce delay is twice the throttle interval, so a lone scheduled run is never
     * throttled by the run before it.
     */
    companion object {
        // 延迟计算时间（毫秒）
        private const val CALCULATION_DEBOUNCE_DELAY = 100L
        // 最小计算间隔（毫秒）
        private const val MIN_CALCULATION_INTERVAL = 50L
    }

    /**
     * Debounces evaluation. Taps at 0 ms and 60 ms post tasks for 100 ms and 160 ms, but the
     * second call removes the first, so only one evaluation runs, at 160 ms.
     */
    private fun scheduleCalculation() {
        // 取消之前的计算任务
        calculationRunnable?.let { calculationHandler.removeCallbacks(it) }

        // 创建新的计算任务
        calculationRunnable = Runnable {
            calculateRealTimeResult()
        }

        // 延迟执行
        calculationHandler.postDelayed(calculationRunnable!!, CALCULATION_DEBOUNCE_DELAY)
    }

    private fun onDigit(digit: String) {
        // After an error the digit starts a fresh expression instead of being appended to the old
        // one.
        if (stateError) {
            textViewOperation.text = digit
            textViewResult.text = digit
            stateError = false
            lastNumeric = true
            lastDot = false
            return
        }

        // 处理空表达式或单个0的情况
        if (textViewOperation.text.toString() == "" || textViewOperation.text.toString() == "0") {
            // Replaces a lone "0" so that typing 5 gives "5" rather than "05".
            textViewOperation.text = digit
            textViewResult.text = digit
            lastNumeric = true
            lastDot = false
            return
        }

        // 正常情况：直接追加到表达式
        textViewOperation.append(digit)

        // For example, "12" is copied straight to the result view, while "12+3" is evaluated after
        // the debounce delay.
        val expression = textViewOperation.text.toString()

        // 优化：对于纯数字输入，直接更新结果，不调用计算函数
        if (isSimpleNumber(expression)) {
            textViewResult.text = expression
        } else {
            scheduleCalculation()
        }

        // lastDot is left unchanged, because a digit stays in the same number segment and so keeps
        // that segment's dot state.
        lastNumeric = true
    }

    /**
     * After a trailing dot lastNumeric is false, and the onOperator regex needs a digit before the
     * operator, so an operator pressed right after "5." is ignored.
     */
    private fun onDecimalPoint() {
        if (!stateError) {
            val currentOperation = textViewOperation.text.toString()

            // 如果当前为空，则设为0.
            if (currentOperation.isEmpty()) {
                // An empty expression, including the one left after equals, starts as "0." rather
                // than ".".
                textViewOperation.text = "0."
                textViewResult.text = "0."
                lastNumeric = false
                lastDot = true
                return
            }

            // 如果最后是运算符，则添加0.
            val lastChar = currentOperation[currentOperation.length - 1]
            // For example, "3+" becomes "3+0.", so the new operand never starts with a bare dot.
            if (lastChar == '+' || lastChar == '-' || lastChar == '×' || lastChar == '÷') {
                textViewOperation.append("0.")
                scheduleCalculation()
                lastNumeric = false
                lastDot = true
                return
            }

            // 如果此数字段中没有小数点，则添加一个
            if (!lastDot) {
                textViewOperation.append(".")
                scheduleCalculation()
                lastNumeric = false
                lastDot = true
            }
        }
    }

    /**
     * Operators are accepted only after a digit, or in place of an operator that follows a digit.
     * The one exception is a leading minus on an empty expression, which allows a negative first
     * operand.
     */
    private fun onOperator(operator: String) {
        // The regex lets an operator replace a trailing operator even though lastNumeric is then
        // false. For example, "5+" followed by × becomes "5×".
        if ((lastNumeric || Regex("\\d[-+×÷]$").containsMatchIn(textViewOperation.text)) && !stateError) {
            // 获取当前表达式
            val currentExpression = textViewOperation.text.toString()

            // 检查最后是否为运算符
            if (currentExpression.isNotEmpty()) {
                val lastChar = currentExpression[currentExpression.length - 1]
                // Swapping rather than appending keeps at most one binary operator between
                // operands.
                if (lastChar == '+' || lastChar == '-' || lastChar == '×' || lastChar == '÷') {
                    // 如果最后是运算符，则替换为新的运算符
                    val newExpression = currentExpression.substring(0, currentExpression.length - 1) + operator
                    textViewOperation.text = newExpression
                    scheduleCalculation()
                    lastNumeric = false
                    lastDot = false
                    return
                }
            }

            // 否则追加新的运算符；表达式为空时从显示的结果接着算
            if (currentExpression.isEmpty()) textViewOperation.text = textViewResult.text
            // When the expression is empty after equals or a memory recall, the displayed value,
            // such as "8" or "-0.5", becomes the left operand, so "+" gives "8+".
            textViewOperation.append(operator)
            scheduleCalculation()
            lastNumeric = false
            lastDot = false
        } else if (textViewOperation.text.toString() == "" && operator == "-") {
            // 允许负数开头
            textViewOperation.text = operator
            textViewResult.text = operator
            lastNumeric = false
            lastDot = false
        }
    }

    private fun onPercent() {
        if (lastNumeric && !stateError) {
            try {
                if (textViewResult.text.isNotEmpty()) {
                    val currentValue = textViewResult.text.toString().toDouble()
                    val result = currentValue / 100
                    textViewResult.text = formatResult(result)
                    lastDot = result.toString().contains(".")
                }
            } catch (e: Exception) {
                textViewResult.text = "错误"
                stateError = true
                lastNumeric = false
            }
        }
    }

    /**
     * The negated operand replaces the last number, e.g. "12+5" becomes "12+-5" and back. A bare
     * number such as "8" is negated in place to "-8" and back.
     */
    private fun onPlusMinus() {
        // A bare number has no +, × or ÷, and a minus only at index 0. For example, "8" becomes
        // "-8", and "-8" becomes "8".
        if (lastNumeric && !stateError) {
            try {
                if (textViewOperation.text.isNotEmpty()) {
                    val currentExpression = textViewOperation.text.toString()

                    // 检查是否是简单数字（没有运算符）
                    if (!currentExpression.contains("+") && currentExpression.lastIndexOf("-") <= 0 &&
                        !currentExpression.contains("×") && !currentExpression.contains("÷")) {
                        // 简单数字，直接取反
                        val value = currentExpression.toDouble()
                        val result = value * -1
                        // formatResult normalises the typed text as well, so "1.50" becomes
                        // "-1.5", and a whole value drops its ".0".
                        textViewOperation.text = formatResult(result)
                        textViewResult.text = formatResult(result)
                    } else {
                        // 包含运算符的表达式，需要更智能的处理
                        // 这里简化处理：找到最后一个数字并取反
                        val lastOperatorIndex = maxOf(
                            currentExpression.lastIndexOf("+"),
                            maxOf(
                                currentExpression.lastIndexOf("-"),
                                maxOf(
                                    currentExpression.lastIndexOf("×"),
                                    currentExpression.lastIndexOf("÷")
                                )
                            )
                        ).let { // 运算符后的负号属于数字
                            // A minus right after another operator belongs to the number. In
                            // "12+-5" the last index is 3, it moves back to 2, and "-5" becomes
                            // the operand. In "12-5" the minus follows a digit, so the operand is
                            // "5" and the result is "12--5".
                            if (it > 0 && currentExpression[it] == '-' && currentExpression[it - 1] in "+-×÷") it - 1 else it
                        }

                        // Requires at least one character after the operator, which holds while
                        // lastNumeric is true because the expression then ends in a digit.
                        if (lastOperatorIndex >= 0 && lastOperatorIndex < currentExpression.length - 1) {
                            val operator = currentExpression[lastOperatorIndex]
                            val prefix = currentExpression.substring(0, lastOperatorIndex + 1)
                            // For example, "12+5" splits into the prefix "12+" and "5", and the
                            // rebuilt text is "12+-5".
                            val lastNumberStr = currentExpression.substring(lastOperatorIndex + 1)

                            if (lastNumberStr.isNotEmpty()) {
                                val lastNumber = lastNumberStr.toDouble()
                                val negatedNumber = lastNumber * -1
                                textViewOperation.text = prefix + formatResult(negatedNumber)
                                // Only the expression changes here; the result view is updated
                                // later by the debounced preview.
                                scheduleCalculation()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                textViewResult.text = "错误"
                stateError = true
                lastNumeric = false
            }
        }
    }

    /**
     * Does not check stateError. After an error the expression is already empty, so the call does
     * nothing.
     */
    private fun onBackspace() {
        val currentOperation = textViewOperation.text.toString()
        if (currentOperation.isNotEmpty()) {
            val newOperation = currentOperation.substring(0, currentOperation.length - 1)
            textViewOperation.text = newOperation

            // Deleting the last character resets the preview to "0" directly instead of scheduling
            // an evaluation.
            if (textViewOperation.text.isEmpty()) {
                textViewResult.text = "0"
                lastNumeric = false
                lastDot = false
            } else {
                scheduleCalculation()
                // 更新lastNumeric和lastDot状态
                lastNumeric = currentOperation.length > 1 &&
                        (currentOperation[currentOperation.length - 2].isDigit())
                // Checks only the segment after the last operator. "3+1.25" becomes "3+1.2", so
                // the segment "1.2" gives true. "1.5+2" becomes "1.5+", so the segment is "" and
                // gives false.
                lastDot = newOperation.takeLastWhile { it !in "+-×÷" }.contains('.')
            }
        }
    }

    // 内存功能函数
    private fun onMemoryClear() {
        // Clears the register and the display. If any other text is written within 500 ms, the
        // label check fails and the reset is skipped.
        memoryValue = 0.0
        memoryHasValue = false
        textViewResult.text = "MC"
        android.os.Handler().postDelayed({
            if (textViewResult.text.toString() == "MC") {
                textViewResult.text = "0"
                lastNumeric = false
                stateError = false
                lastDot = false
                textViewOperation.text = ""
            }
        }, 500)
    }

    private fun onMemoryPlus() {
        if (!stateError && textViewResult.text.isNotEmpty()) {
            try {
                val currentValue = textViewResult.text.toString().toDouble()
                memoryValue += currentValue
                memoryHasValue = true
                // 显示视觉反馈，500毫秒后清除
                textViewResult.text = "M+"
                // After 500 ms, if the label is still shown, the display is reset as if cleared;
                // the memory value is kept.
                android.os.Handler().postDelayed({
                    if (textViewResult.text.toString() == "M+") {
                        textViewResult.text = "0"
                        lastNumeric = false
                        stateError = false
                        lastDot = false
                        textViewOperation.text = ""
                    }
                }, 500)
            } catch (e: Exception) {
                // 忽略错误
            }
        }
    }

    /**
     * Works like onMemoryPlus but subtracts. For example, memory 12 with "5" shown leaves 7.
     */
    private fun onMemoryMinus() {
        if (!stateError && textViewResult.text.isNotEmpty()) {
            try {
                val currentValue = textViewResult.text.toString().toDouble()
                memoryValue -= currentValue
                memoryHasValue = true
                // 显示视觉反馈，500毫秒后清除
                textViewResult.text = "M-"
                android.os.Handler().postDelayed({
                    if (textViewResult.text.toString() == "M-") {
                        textViewResult.text = "0"
                        lastNumeric = false
                        stateError = false
                        lastDot = false
                        textViewOperation.text = ""
                    }
                }, 500)
            } catch (e: Exception) {
                // 忽略错误
            }
        }
    }

    /**
     * Works in two steps: a label first, then after 500 ms either a reset (empty memory) or the
     * stored value, but only if the label is still shown.
     */
    private fun onMemoryRecall() {
        if (!memoryHasValue) {
            // 内存为空，显示"空"
            textViewResult.text = "MR: 空"
            android.os.Handler().postDelayed({
                if (textViewResult.text.toString() == "MR: 空") {
                    textViewResult.text = "0"
                    lastNumeric = false
                    lastDot = false
                    textViewOperation.text = ""
                }
            }, 500)
        } else {
            // 内存有值，显示"MR"
            textViewResult.text = "MR"
            android.os.Handler().postDelayed({
                if (textViewResult.text.toString() == "MR") {
                    // 显示内存存储的值
                    textViewResult.text = formatResult(memoryValue)
                    // The expression is emptied and lastNumeric is set, so a following operator
                    // takes the recalled value as its left operand.
                    lastNumeric = true
                    lastDot = memoryValue.toString().contains(".")
                    textViewOperation.text = ""
                }
            }, 500)
        }
    }

    /**
     * Evaluates the full expression, shows the result, empties the expression line and adds an
     * entry to history. Any exception is turned into the error state.
     */
    private fun onEqual() {
        if (!stateError) {
            try {
                var expression = textViewOperation.text.toString()

                // 检查表达式是否为空
                if (expression.isEmpty()) {
                    return
                }

                // 检查表达式是否以运算符结尾
                val lastChar = expression[expression.length - 1]
                // A trailing operator is dropped before evaluation, so "7+" evaluates as "7",
                // while a lone "-" is ignored.
                if (lastChar == '+' || lastChar == '-' || lastChar == '×' || lastChar == '÷') {
                    // 如果表达式只包含一个运算符，则不计算
                    if (expression.substring(0, expression.length - 1).isEmpty()) {
                        return
                    }
                    // 否则去掉结尾的运算符再计算，与实时预览一致
                    expression = expression.substring(0, expression.length - 1)
                }

                // 替换乘号和除号为ExpressionBuilder可识别的符号
                expression = expression.replace("×", "*").replace("÷", "/")

                // exp4j understands only ASCII operators, which is why × and ÷ were mapped to *
                // and / above.
                val result = ExpressionBuilder(expression).build().evaluate()
                val resultString = formatResult(result)

                textViewResult.text = resultString
                // 保存历史记录
                val historyExpression = textViewOperation.text.toString()
                // After a successful result the operation line is cleared. The result stays
                // numeric, so a following operator press continues from it.
                textViewOperation.text = ""
                // 添加到历史记录
                addToHistory(historyExpression, resultString)
                lastNumeric = true
                // The dot state is read from the formatted text. For example, "2.5" gives true and
                // "4" gives false.
                lastDot = textViewResult.text.toString().contains(".")
            } catch (e: Exception) {
                // The expression is cleared with the error, so a following digit starts fresh
                // through onDigit's stateError branch.
                textViewResult.text = "错误"
                textViewOperation.text = ""
                stateError = true
                lastNumeric = false
            }
        }
    }

    // 历史记录列表
    private val historyItems: MutableList<HistoryItem> = mutableListOf()
    /**
     * Serialises historyItems to and from the JSON string stored under "calculator_history".
     */
    private val gson = Gson()
    /**
     * Assigned in onCreateView before loadHistory runs; any history method called earlier would
     * throw.
     */
    private lateinit var sharedPreferences: SharedPreferences
    private val MAX_HISTORY_ITEMS = 10

    /**
     * Newest entries go first. With 10 entries already stored, adding one gives 11, and the
     * oldest, now at the end, is removed.
     */
    private fun addToHistory(expression: String, result: String) {
        val item = HistoryItem(expression, result)
        historyItems.add(0, item)

        // 保持最新的10条记录
        if (historyItems.size > MAX_HISTORY_ITEMS) {
            historyItems.removeAt(historyItems.size - 1)
        }

        // 保存到SharedPreferences
        saveHistory()
    }
    
    private fun saveHistory() {
        // The whole list is rewritten each time, and apply() saves it in the background without
        // blocking the click.
        val json = gson.toJson(historyItems)
        sharedPreferences.edit().putString("calculator_history", json).apply()
    }

    /**
     * A TypeToken is needed because a plain List class would lose the element type at runtime, so
     * Gson would not build HistoryItem objects.
     */
    private fun loadHistory() {
        val json = sharedPreferences.getString("calculator_history", null)
        if (json != null) {
            val type = object : TypeToken<List<HistoryItem>>() {}.type
            val items: List<HistoryItem> = gson.fromJson(json, type)
            // Clearing first replaces the list, so recreating the view, which calls this again on
            // the same fragment instance, does not duplicate entries.
            historyItems.clear()
            historyItems.addAll(items)
        }
    }
    
    private fun clearHistory() {
        historyItems.clear()
        saveHistory()
    }

    /**
     * With no entries a plain message dialog is shown; otherwise a list dialog is shown, whose
     * rows restore an entry and whose button clears all history.
     */
    private fun showHistoryDialog() {
        // 检查历史记录是否为空
        if (historyItems.isEmpty()) {
            // 使用AlertDialog显示空消息
            android.app.AlertDialog.Builder(requireContext())
                .setTitle("历史记录")
                .setMessage("暂无计算历史记录")
                .setPositiveButton("确定", null)
                .show()
            return
        }
        
        // 使用简单的AlertDialog显示历史记录
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_history, null)
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.historyRecyclerView)
        val clearButton = dialogView.findViewById<Button>(R.id.buttonClearHistory)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // The dialog is built before the adapter so that the row-click lambda can dismiss it.
        val alertDialog = android.app.AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()

        // The adapter gets the live historyItems list. Tapping a row puts its expression and
        // result back and marks the input as numeric, so an operator can follow.
        recyclerView.adapter = HistoryAdapter(historyItems) { item ->
            textViewOperation.text = item.expression
            textViewResult.text = item.result
            lastNumeric = true
            stateError = false
            lastDot = item.result.contains(".")
            alertDialog.dismiss()
        }

        // Empties history in memory and in SharedPreferences, then closes the dialog.
        clearButton.setOnClickListener {
            clearHistory()
            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    /**
     * Resets the display and all three flags; memory and history are kept.
     */
    private fun onClear() {
        textViewResult.text = "0"
        textViewOperation.text = ""
        stateError = false
        lastNumeric = false
        lastDot = false
    }

    /**
     * Whole values lose their fraction; other values keep at most six decimal places. 4.0 gives
     * "4", 1.25 gives "1.25", and 0.30000000000000004 is formatted with "%.6f" as "0.300000", then
     * trimmed to "0.3".
     */
    private fun formatResult(result: Double): String {
        // 如果结果是整数，则去掉小数点和零
        if (result == result.toLong().toDouble()) {
            return result.toLong().toString()
        }

        // 否则保留有效的小数位数
        val decimalString = result.toString()
        val decimalPart = decimalString.split(".").getOrNull(1) ?: ""

        return if (decimalPart.length > 6) {
            // Locale.US keeps '.' as the separator, so the trims remove trailing zeros and then a
            // bare dot, never a locale comma.
            String.format(Locale.US, "%.6f", result).trimEnd('0').trimEnd('.')
        } else {
            decimalString
        }
    }

    /**
     * Runs on the main looper after the debounce and writes only the result view. Every failure is
     * caught, so the preview keeps its last value, and stateError is never set here.
     */
    private fun calculateRealTimeResult() {
        // 避免不必要的计算
        if (stateError) return

        // 限制最小计算间隔，避免过于频繁的计算
        val currentTime = System.currentTimeMillis()
        // A run within 50 ms of the previous one is dropped. The preview then stays as it was
        // until another edit schedules a new run.
        if (currentTime - lastCalculationTime < MIN_CALCULATION_INTERVAL) {
            return
        }
        lastCalculationTime = currentTime

        try {
            val expression = textViewOperation.text.toString()

            // 如果表达式为空，显示0
            if (expression.isEmpty()) {
                textViewResult.text = "0"
                return
            }

            // 检查表达式是否与上次计算的相同
            val expressionHash = expression.hashCode()
            // When the same expression is evaluated again, the stored result is reused without
            // calling exp4j.
            if (expressionHash == lastExpressionHash && cachedResult.isNotEmpty()) {
                textViewResult.text = cachedResult
                return
            }

            // 如果是单个数字，直接显示
            if (expression.length == 1 && Character.isDigit(expression[0])) {
                textViewResult.text = expression
                lastExpressionHash = expressionHash
                cachedResult = expression
                return
            }

            // 检查最后一个字符是否为运算符
            val lastChar = expression[expression.length - 1]
            // Mirrors onEqual, so the preview of "7+" shows 7 instead of failing on the dangling
            // operator.
            if (lastChar == '+' || lastChar == '-' || lastChar == '×' || lastChar == '÷') {
                // 如果最后一个是运算符，去掉它再计算
                val expressionWithoutLastOperator = expression.substring(0, expression.length - 1)
                if (expressionWithoutLastOperator.isEmpty()) {
                    textViewResult.text = "0"
                    return
                }

                // 替换乘号和除号为ExpressionBuilder可识别的符号
                val evalExpression = expressionWithoutLastOperator
                    .replace("×", "*")
                    .replace("÷", "/")

                val result = ExpressionBuilder(evalExpression).build().evaluate()
                val resultString = formatResult(result)
                textViewResult.text = resultString
                lastExpressionHash = expressionHash
                cachedResult = resultString
                return
            }

            // 如果最后一个输入为小数点，补0计算
            if (lastChar == '.') {
                // A trailing dot is completed with a zero. For example, "3+1." is evaluated as
                // "3+1.0", giving 4.
                val evalExpression = (expression + "0")
                    .replace("×", "*")
                    .replace("÷", "/")

                // If the completed text still fails, the dot is removed and the evaluation is
                // tried again.
                try {
                    val result = ExpressionBuilder(evalExpression).build().evaluate()
                    val resultString = formatResult(result)
                    textViewResult.text = resultString
                    lastExpressionHash = expressionHash
                    cachedResult = resultString
                    return
                } catch (e: Exception) {
                    // 补0后计算失败，去掉小数点再计算
                    val expressionWithoutDot = expression.substring(0, expression.length - 1)
                    if (expressionWithoutDot.isNotEmpty()) {
                        val evalExpressionWithoutDot = expressionWithoutDot
                            .replace("×", "*")
                            .replace("÷", "/")

                        val result = ExpressionBuilder(evalExpressionWithoutDot).build().evaluate()
                        val resultString = formatResult(result)
                        textViewResult.text = resultString
                        lastExpressionHash = expressionHash
                        cachedResult = resultString
                        return
                    }
                }
                // Reached only when the fallback had nothing left to evaluate; the preview is left
                // unchanged.
                return
            }

            // 替换乘号和除号为ExpressionBuilder可识别的符号
            val evalExpression = expression
                .replace("×", "*")
                .replace("÷", "/")

            // The general case: the expression ends in a digit and is evaluated as typed.
            val result = ExpressionBuilder(evalExpression).build().evaluate()
            val resultString = formatResult(result)
            textViewResult.text = resultString

            // 更新缓存
            lastExpressionHash = expressionHash
            cachedResult = resultString
        } catch (e: Exception) {
            // 实时计算失败时不更新结果，保持原有值
            // 不显示错误信息，避免干扰用户
        }
    }

    // 当Fragment的视图销毁时，清理资源
    override fun onDestroyView() {
        // Removes the pending debounced evaluation so that it cannot write to text views whose
        // layout has been destroyed.
        super.onDestroyView()
        // 取消所有待处理的计算任务
        calculationRunnable?.let { calculationHandler.removeCallbacks(it) }
        calculationRunnable = null
    }
}
