/*
 * Runs a scientific calculator screen: key handlers edit an expression string in the operation
 * TextView, using × and ÷ as shown, while the result TextView shows a live preview or the final
 * answer. Three flags, lastNumeric, lastDot and stateError, record what the text ends with and
 * whether an error is showing, and the handlers read them to decide whether to append, replace or
 * insert an implicit ×. Previews go through scheduleCalculation or straight to
 * calculateRealTimeResult. Both the preview and equals send the text through processExpression,
 * which rewrites it into exp4j syntax before ExpressionBuilder evaluates it. Equals also adds the
 * typed expression and formatted result to a history list, newest first and capped at ten, which
 * is stored as JSON in SharedPreferences and shown in a dialog that can restore or clear entries.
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

class ScientificCalculatorFragment : Fragment() {

    /**
     * Shows the live preview, the final answer or the error text; carryResult reads it back as the
     * next operand.
     */
    private lateinit var textViewResult: TextView
    /**
     * Holds the expression as typed, with × and ÷; it is the only input that the preview and
     * equals evaluate, and a successful equals empties it.
     */
    private lateinit var textViewOperation: TextView
    private lateinit var sharedPreferences: SharedPreferences
    
    /**
     * True when the text ends in something an operator can follow, such as a digit, a constant or
     * a carried result; while it is true, onBracket, onFunction, onConstant and insertFunction
     * first insert × before their text.
     */
    private var lastNumeric = false
    /**
     * Previews, equals, percent and onPlusMinus return early while this is set; onClear and each
     * replacing input key reset it.
     */
    private var stateError = false
    /**
     * Lets onOperator append directly after a trailing dot, so "5." then "+" gives "5.+".
     */
    private var lastDot = false
    
    /**
     * Newest entry first; addToHistory keeps at most MAX_HISTORY_ITEMS, and saveHistory writes the
     * whole list each time.
     */
    private val historyItems = mutableListOf<HistoryItem>()
    private val gson = Gson()
    private val MAX_HISTORY_ITEMS = 10

    private var isDegreesMode = true

    // 性能优化相关变量
    private val calculationHandler = Handler(Looper.getMainLooper())
    /**
     * The one pending debounced preview, kept so that a newer key press, equals or onDestroyView
     * can remove it from the main-thread Handler.
     */
    private var calculationRunnable: Runnable? = null
    /**
     * Time in milliseconds of the last preview that passed the MIN_CALCULATION_INTERVAL check.
     */
    private var lastCalculationTime = 0L
    /**
     * Together with cachedResult this forms a one-entry cache of the last successful preview,
     * keyed by the expression text's hashCode.
     */
    private var lastExpressionHash: Int = 0
    private var cachedResult: String = "0"
    
    companion object {
        /**
         * A call to calculateRealTimeResult within this time of the previous accepted one is
         * dropped, not postponed, so the shown value stays until a later call passes.
         */
        private const val MIN_CALCULATION_INTERVAL = 50L // 最小计算间隔50ms
        /**
         * Each key press restarts this wait, so a burst of keys less than 100 ms apart yields one
         * preview, 100 ms after the last key.
         */
        private const val CALCULATION_DEBOUNCE_DELAY = 100L // 去抖延迟100ms
    }
    
    // 预编译正则表达式
    private val factorialPattern = Regex("(?<![\\d.])(\\d+)!")
    /**
     * [^()]* only matches a call whose argument holds no parentheses, so processTrigFunctions
     * rewrites the innermost calls and brackets first, with braces for their parentheses, until a
     * nested call such as sin(cos(30)) is rewritten at every level.
     */
    private val sinPattern = Regex("sin\\(([^()]*)\\)")
    private val cosPattern = Regex("cos\\(([^()]*)\\)")
    private val tanPattern = Regex("tan\\(([^()]*)\\)")
    private val cotPattern = Regex("cot\\(([^()]*)\\)")
    /**
     * The lookbehind leaves the '(' of sin, cos, tan and cot to their own patterns; any other
     * innermost bracket, including those of sqrt( and abs(, is turned into braces by
     * processTrigFunctions.
     */
    private val bracketPattern = Regex("(?<!sin|cos|tan|cot)\\(([^()]*)\\)")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_scientific_calculator, container, false)

        textViewResult = view.findViewById(R.id.textViewResult)
        textViewOperation = view.findViewById(R.id.textViewOperation)

        // 初始化显示
        textViewResult.text = "0"
        textViewOperation.text = ""

        // Must be set before loadHistory, which reads from it; when a saved list exists, it
        // replaces the contents of historyItems on each view creation.
        sharedPreferences = requireActivity().getSharedPreferences("CalculatorPrefs", Context.MODE_PRIVATE)
        loadHistory()

        // These calls only attach listeners; setupScientificButtons runs after
        // setupFunctionButtons, so where both bind the same button, its listener is the one kept.
        setupNumberButtons(view)
        setupOperatorButtons(view)
        setupFunctionButtons(view)
        setupScientificButtons(view)
        setupHistoryButton(view)

        return view
    }

    private fun setupNumberButtons(view: View) {
        val numberIds = intArrayOf(
            R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9
        )
        // Each digit key passes its own label to onDigit, so each button's text must be the digit
        // itself.
        numberIds.forEach { id ->
            view.findViewById<MaterialButton>(id)?.setOnClickListener {
                onDigit((it as MaterialButton).text.toString())
            }
        }
        view.findViewById<MaterialButton>(R.id.buttonDot)?.setOnClickListener {
            onDecimalPoint()
        }
    }

    private fun setupOperatorButtons(view: View) {
        // Each key's label is passed on as the operator, so these labels must be the same +, -, ×
        // and ÷ characters that processExpression and the last-operator searches look for.
        val operatorIds = intArrayOf(
            R.id.buttonAdd, R.id.buttonSubtract, R.id.buttonMultiply, R.id.buttonDivide
        )
        operatorIds.forEach {
            view.findViewById<MaterialButton>(it).setOnClickListener { b ->
                onOperator((b as MaterialButton).text.toString())
            }
        }
        
        view.findViewById<MaterialButton>(R.id.buttonLeftBracket)?.setOnClickListener {
            onBracket("(")
        }
        view.findViewById<MaterialButton>(R.id.buttonRightBracket)?.setOnClickListener {
            onBracket(")")
        }
    }

    private fun setupFunctionButtons(view: View) {
        view.findViewById<MaterialButton>(R.id.buttonEquals)?.setOnClickListener {
            onEqual()
        }
        
        view.findViewById<MaterialButton>(R.id.buttonClear)?.setOnClickListener {
            onClear()
        }
        
        view.findViewById<MaterialButton>(R.id.buttonPercent)?.setOnClickListener {
            onPercent()
        }
        
        view.findViewById<MaterialButton>(R.id.buttonPlusMinus)?.setOnClickListener {
            onPlusMinus()
        }
        
        view.findViewById<MaterialButton>(R.id.buttonBackspace)?.setOnClickListener {
            onBackspace()
        }
    }
    
    private fun setupScientificButtons(view: View) {
        // Only the flag and label change; processTrigFunctions reads isDegreesMode at evaluation
        // time, so text already typed is evaluated in the new mode.
        view.findViewById<MaterialButton>(R.id.buttonAngleMode)?.let { button ->
            button.setOnClickListener {
                isDegreesMode = !isDegreesMode
                button.text = if (isDegreesMode) "DEG" else "RAD"
            }
        }
        
        view.findViewById<MaterialButton>(R.id.buttonSin)?.setOnClickListener {
            onFunction("sin")
        }
        
        view.findViewById<MaterialButton>(R.id.buttonCos)?.setOnClickListener {
            onFunction("cos")
        }
        
        view.findViewById<MaterialButton>(R.id.buttonTan)?.setOnClickListener {
            onFunction("tan")
        }
        
        view.findViewById<MaterialButton>(R.id.buttonCot)?.setOnClickListener {
            onFunction("cot")
        }
        
        view.findViewById<MaterialButton>(R.id.buttonPower)?.setOnClickListener {
            onOperator("^")
        }
        
        view.findViewById<MaterialButton>(R.id.buttonRoot)?.setOnClickListener {
            onRoot()
        }
        
        view.findViewById<MaterialButton>(R.id.buttonFunction)?.setOnClickListener {
            showFunctionDialog()
        }
        
        view.findViewById<MaterialButton>(R.id.buttonFactorial)?.setOnClickListener {
            onOperator("!")
        }
        
        view.findViewById<MaterialButton>(R.id.buttonPi)?.setOnClickListener {
            // Inserts the full double literal 3.141592653589793; processExpression later
            // recognises that exact text and brackets it.
            onConstant(Math.PI.toString())
        }
        
        view.findViewById<MaterialButton>(R.id.buttonE)?.setOnClickListener {
            onConstant(Math.E.toString())
        }
        
        // This registration replaces the onPlusMinus listener set in setupFunctionButtons, since a
        // View keeps one click listener.
        view.findViewById<MaterialButton>(R.id.buttonPlusMinus)?.setOnClickListener {
            onNegate()
        }
    }
    
    private fun setupHistoryButton(view: View) {
        view.findViewById<ImageButton>(R.id.buttonHistory)?.setOnClickListener {
            showHistoryDialog()
        }
    }

    /**
     * After an error, or when the text is just "0", the digit replaces the text, so "0" then "7"
     * gives "7" rather than "07"; otherwise it is appended.
     */
    private fun onDigit(digit: String) {
        if (stateError) {
            textViewOperation.text = digit
            stateError = false
        } else {
            val currentText = textViewOperation.text.toString()
            if (currentText == "0") {
                textViewOperation.text = digit
            } else {
                textViewOperation.append(digit)
            }
        }
        lastNumeric = true
        
        // 立即更新简单运算的结果
        val currentExpression = textViewOperation.text.toString()
        
        // 如果是简单数字，立即显示
        if (isSimpleNumber(currentExpression)) {
            textViewResult.text = currentExpression
        } else {
            // 复杂表达式延迟计算
            scheduleCalculation()
        }
    }
    
    /**
     * Accepts only digits with at most one '.', so "1.5" passes while "-5", "1.2.3" and "" do not;
     * a sign or any operator sends onDigit to the debounced path.
     */
    private fun isSimpleNumber(text: String): Boolean {
        if (text.isEmpty()) return false
        var dotCount = 0
        for (char in text) {
            if (!char.isDigit()) {
                if (char == '.') {
                    dotCount++
                    if (dotCount > 1) return false
                } else {
                    return false
                }
            }
        }
        return true
    }
    
    private fun scheduleCalculation() {
        // 取消之前的计算任务
        calculationRunnable?.let { calculationHandler.removeCallbacks(it) }
        
        // 安排新的计算任务
        calculationRunnable = Runnable {
            calculateRealTimeResult()
        }
        // The Handler posts to the main looper, so the runnable may touch the TextViews; because
        // the previous runnable is removed first, only the latest key press produces a preview.
        calculationHandler.postDelayed(calculationRunnable!!, CALCULATION_DEBOUNCE_DELAY)
    }

    private fun onDecimalPoint() {
        if (stateError) {
            textViewOperation.text = "0."
            stateError = false
        } else {
            val operationText = textViewOperation.text.toString()
            if (operationText.length == 0) {
                textViewOperation.text = "0."
            } else {
                // The current number starts after the last operator or '('; a dot is appended only
                // if that number has none, so "3+1.5" ignores the key while "3+1" becomes "3+1.".
                val lastOperatorIndex = maxOf(
                    operationText.lastIndexOf('+'),
                    operationText.lastIndexOf('-'),
                    operationText.lastIndexOf('×'),
                    operationText.lastIndexOf('÷'),
                    operationText.lastIndexOf('^'),
                    operationText.lastIndexOf('(')
                )
                val currentNumber = if (lastOperatorIndex != -1) {
                    operationText.substring(lastOperatorIndex + 1)
                } else {
                    operationText
                }
                
                if (!currentNumber.contains('.')) {
                    textViewOperation.append(".")
                }
            }
        }
        lastNumeric = false
        lastDot = true
        scheduleCalculation()
    }

    private fun onOperator(operator: String) {
        if (stateError) {
            // After an error only "-" is kept, as the start of a negative number; any other
            // operator just clears the text.
            textViewOperation.text = if (operator == "-") operator else ""
            stateError = false
        } else {
            // Brings the previous answer back first, so pressing + right after equals continues
            // from the result.
            carryResult()
            val currentText = textViewOperation.text.toString()
            
            // An operator other than "-" cannot start an expression, so on empty text it is
            // ignored.
            if (currentText.isEmpty() && operator != "-") {
                return
            }
            
            if (currentText.isEmpty() && operator == "-") {
                textViewOperation.append(operator)
                lastNumeric = false
                lastDot = false
                return
            }
            
            val lastChar = if (currentText.isNotEmpty()) currentText.last() else ' '
            
            // An operator is appended after a number, a ')' or a trailing dot; otherwise the last
            // character is taken to be an operator and swapped, so "5+" then "×" gives "5×", and
            // after '(' nothing changes.
            if (lastNumeric || lastChar == ')' || lastDot) {
                textViewOperation.append(operator)
            } else if (!lastNumeric && lastChar != ')' && lastChar != '(' && !lastDot) {
                val newText = currentText.substring(0, currentText.length - 1)
                textViewOperation.text = newText + operator
            }
        }
        // "!", "^2" and "^3" end a number, so an operator after them is appended, not swapped in.
        lastNumeric = textViewOperation.text.lastOrNull().let { it == '!' || it?.isDigit() == true }
        lastDot = false
        scheduleCalculation()
    }

    private fun onBracket(bracket: String) {
        if (stateError) {
            textViewOperation.text = bracket
            stateError = false
        } else {
            carryResult()
            val currentText = textViewOperation.text.toString()
            if (bracket == "(") {
                // A '(' right after a number or ')' gets an implicit ×, so "2" then "(" gives
                // "2×(".
                if (lastNumeric || (currentText.isNotEmpty() && currentText.last() == ')')) {
                    textViewOperation.append("×")
                }
                textViewOperation.append(bracket)
                lastNumeric = false
            } else if (bracket == ")") {
                // A ')' is added only after a number or another ')', and only while open brackets
                // outnumber closed ones across the whole text; for example, "(2+3" gains one but
                // "(2+3)" does not.
                if (lastNumeric || (currentText.isNotEmpty() && currentText.last() == ')')) {
                    val openCount = currentText.count { it == '(' }
                    val closeCount = currentText.count { it == ')' }
                    if (openCount > closeCount) {
                        textViewOperation.append(bracket)
                    }
                }
                lastNumeric = true
            }
        }
        lastDot = false
        scheduleCalculation()
    }

    private fun onFunction(function: String) {
        if (stateError) {
            textViewOperation.text = function + "("
            stateError = false
        } else {
            carryResult()
            val currentText = textViewOperation.text.toString()
            if (lastNumeric || (currentText.isNotEmpty() && currentText.last() == ')')) {
                textViewOperation.append("×")
            }
            // The call is left open; the preview closes missing brackets, but equals needs the
            // user to type the ')'.
            textViewOperation.append("$function(")
        }
        lastNumeric = false
        lastDot = false
        // Calls the preview directly instead of scheduling it; a call within 50 ms of the last
        // accepted preview is still dropped.
        calculateRealTimeResult()
    }
    
    /**
     * Appends "^(1/" so that the next number typed is the root's index: "8", root, "3" and ")"
     * give 8^(1/3), which is 2. In the error state it only clears the text.
     */
    private fun onRoot() {
        if (stateError) {
            textViewOperation.text = ""
            stateError = false
        } else {
            onOperator("^(1/")
        }
    }

    private fun onNegate() {
        if (stateError) {
            textViewOperation.text = "-"
            stateError = false
        } else {
            val currentText = textViewOperation.text.toString()
            
            if (currentText.isEmpty()) {
                textViewOperation.append("-")
                lastNumeric = false
                return
            }
            
            // Only a number or a closing bracket at the end is negated in place; otherwise a "-"
            // is appended as the sign of what comes next, so "5×" becomes "5×-".
            if (lastNumeric || (currentText.isNotEmpty() && currentText.last() == ')')) {
                // A "-" at the start or after an operator or "(" is skipped in the search: it is the
                // sign of the number that follows, not a binary operator.
                val lastOpPos = listOf(
                    currentText.lastIndexOf('+'),
                    currentText.indices.lastOrNull {
                        it > 0 && currentText[it] == '-' && currentText[it - 1] !in "+-×÷^("
                    } ?: -1,
                    currentText.lastIndexOf('×'),
                    currentText.lastIndexOf('÷'),
                    currentText.lastIndexOf('^'),
                    currentText.lastIndexOf('(')
                ).maxOrNull() ?: -1

                // With no operator the whole text is one number and is negated numerically, its
                // digits kept as typed; anything that does not parse as a number is wrapped as -(...).
                if (lastOpPos == -1) {
                    try {
                        val value = currentText.toBigDecimal()
                        textViewOperation.text = (-value).toPlainString()
                    } catch (e: Exception) {
                        textViewOperation.text = "-($currentText)"
                    }
                } else {
                    // For "12+3" the prefix is "12+" and the suffix "3", giving "12+-3"; pressing
                    // again finds the same '+', because the '-' after it is a sign, reads "-3" and
                    // restores "12+3".
                    val prefix = currentText.substring(0, lastOpPos + 1)
                    val suffix = currentText.substring(lastOpPos + 1)
                    
                    if (suffix.isEmpty()) {
                        textViewOperation.append("-")
                    } else {
                        try {
                            val value = suffix.toBigDecimal()
                            textViewOperation.text = prefix + (-value).toPlainString()
                        } catch (e: Exception) {
                            // A suffix that is not a plain number, such as "3!" in "2×3!", is
                            // wrapped instead, giving "2×(-3!)".
                            textViewOperation.text = prefix + "(-" + suffix + ")"
                        }
                    }
                }
            } else {
                textViewOperation.append("-")
            }
        }
        // Every branch above leaves the text non-empty, so last() has a character to read; the
        // flag follows the new last character, true for "-5" and false for "5×-".
        lastNumeric = textViewOperation.text.last().isDigit()
        lastDot = false
        calculateRealTimeResult()
    }

    private fun onConstant(constantValue: String) {
        if (stateError) {
            textViewOperation.text = constantValue
            stateError = false
        } else {
            carryResult()
            val currentText = textViewOperation.text.toString()
            if (lastNumeric || (currentText.isNotEmpty() && currentText.last() == ')')) {
                textViewOperation.append("×")
            }
            textViewOperation.append(constantValue)
        }
        lastNumeric = true
        // Constants are decimal literals, so lastDot becomes true and a following dot key finds a
        // dot already present in the current number.
        lastDot = constantValue.contains('.')
        calculateRealTimeResult()
    }

    private fun onPercent() {
        if (stateError || textViewOperation.text.isEmpty()) return

        try {
            var currentExpr = textViewOperation.text.toString()
            
            // Only +, -, × and ÷ split off the last segment here, and that segment must be plain
            // digits and dots, so "200+50" becomes "200+0.5" while "2^50" or "(50)" are left
            // unchanged.
            val lastOperatorIndex = maxOf(
                currentExpr.lastIndexOf('+'),
                currentExpr.lastIndexOf('-'),
                currentExpr.lastIndexOf('×'),
                currentExpr.lastIndexOf('÷')
            )

            val segmentToPercentify = if (lastOperatorIndex != -1) {
                currentExpr.substring(lastOperatorIndex + 1)
            } else {
                currentExpr
            }

            if (segmentToPercentify.isEmpty() || !segmentToPercentify.all { it.isDigit() || it == '.' }) return

            val value = segmentToPercentify.toDouble() / 100.0
            
            // The divided value is written with Double.toString and the sign before it is kept in
            // the prefix, so "-50" becomes "-0.5" and "5" becomes "0.05".
            val newExpr = if (lastOperatorIndex != -1) {
                currentExpr.substring(0, lastOperatorIndex + 1) + value.toString()
            } else {
                value.toString()
            }

            textViewOperation.text = newExpr
            calculateRealTimeResult()
        } catch (e: Exception) {
            textViewResult.text = "错误"
            stateError = true
        }
    }

    private fun onPlusMinus() {
        if (stateError || textViewOperation.text.isEmpty()) return

        try {
            var currentExpr = textViewOperation.text.toString()
            
            val lastOperatorIndex = listOf(
                currentExpr.lastIndexOf('+'),
                currentExpr.lastIndexOf('-', if (currentExpr.startsWith("-")) 1 else 0),
                currentExpr.lastIndexOf('×'),
                currentExpr.lastIndexOf('÷'),
                currentExpr.lastIndexOf('^'),
                currentExpr.lastIndexOf('(')
            ).maxOrNull() ?: -1

            // When an operator lies past the first character, the last number is re-signed
            // according to that operator: after '+' the '+' becomes '-', so "5+3" gives "5-3", and
            // after × the number is wrapped, so "5×3" gives "5×(-3)".
            if (lastOperatorIndex > 0) {
                val prefix = currentExpr.substring(0, lastOperatorIndex + 1)
                val lastNumberStr = currentExpr.substring(lastOperatorIndex + 1)

                if (lastNumberStr.isEmpty()) return

                if (currentExpr[lastOperatorIndex] == '-') {
                    val isPrecededByOperatorOrStart = lastOperatorIndex == 0 ||
                            currentExpr[lastOperatorIndex - 1].let {
                                it == '+' || it == '-' || it == '×' || it == '÷' || it == '^' || it == '('
                            }

                    if (isPrecededByOperatorOrStart) {
                        val newPrefix = currentExpr.substring(0, lastOperatorIndex)
                        textViewOperation.text = newPrefix + lastNumberStr
                    } else {
                        val changedPrefix = prefix.substring(0, prefix.length - 1)
                        textViewOperation.text = changedPrefix + "+(-" + lastNumberStr + ")"
                    }
                } else if (currentExpr[lastOperatorIndex] == '+') {
                    val changedPrefix = prefix.substring(0, prefix.length - 1)
                    textViewOperation.text = changedPrefix + "-" + lastNumberStr
                } else {
                    textViewOperation.text = prefix + "(-" + lastNumberStr + ")"
                }
            } else {
                // Otherwise a leading '-' is removed or one is added, so "7" and "-7" toggle.
                if (currentExpr.startsWith("-")) {
                    textViewOperation.text = currentExpr.substring(1)
                } else {
                    textViewOperation.text = "-$currentExpr"
                }
            }
            calculateRealTimeResult()
        } catch (e: Exception) {
            textViewResult.text = "错误"
            stateError = true
        }
    }

    private fun onBackspace() {
        val currentText = textViewOperation.text.toString()
        if (currentText.isNotEmpty()) {
            // Removes one character, so a function such as "sin(" takes four presses; the flags
            // are then rebuilt from the new last character alone.
            textViewOperation.text = currentText.substring(0, currentText.length - 1)

            val newCurrentText = textViewOperation.text.toString()
            if (newCurrentText.isEmpty()) {
                lastNumeric = false
                lastDot = false
                textViewResult.text = "0"
            } else {
                val lastChar = newCurrentText.last()
                lastNumeric = lastChar.isDigit()
                lastDot = lastChar == '.'
                calculateRealTimeResult()
            }
        } else {
            textViewResult.text = "0"
        }
    }
    
    private fun onClear() {
        textViewOperation.text = ""
        textViewResult.text = "0"
        lastNumeric = false
        stateError = false
        lastDot = false
    }

    /**
     * On success the operation line is cleared and the result becomes the start of the next input,
     * so lastNumeric is true: carryResult copies it back for an operator, bracket, function or
     * constant, while a digit starts anew. Any parse or math failure sets stateError, which makes
     * the next input key replace the text rather than append to it. A pending preview is dropped
     * so it cannot overwrite the result.
     */
    private fun onEqual() {
        if (stateError) return

        val expressionText = textViewOperation.text.toString()
        if (expressionText.isEmpty()) return
        calculationRunnable?.let { calculationHandler.removeCallbacks(it) }

        try {
            // Unlike the preview, missing brackets are not closed here, so the text is evaluated
            // as it stands.
            val processedExpression = processExpression(expressionText)
            
            val expression = ExpressionBuilder(processedExpression).build()
            val result = expression.evaluate()
            
            textViewOperation.text = ""
            
            textViewResult.text = formatResult(result)
            // 保存完整运算表达式到历史记录
            addToHistory(expressionText, formatResult(result))
            lastNumeric = true
            lastDot = textViewResult.text.toString().contains(".")
            
        } catch (e: Exception) {
            textViewResult.text = "错误"
            textViewOperation.text = ""
            stateError = true
            lastNumeric = false
        }
    }

    /**
     * Right after equals the operation line is empty while lastNumeric is true; the shown result is
     * then copied back, a negative one bracketed so "^" or "!" applies to the whole number.
     */
    private fun carryResult() {
        if (lastNumeric && textViewOperation.text.isEmpty()) {
            val result = textViewResult.text.toString()
            // For example, after "2-6" equals shows -4; "^2" then builds "(-4)^2", which is 16.
            textViewOperation.text = if (result.startsWith("-")) "($result)" else result
        }
    }
    
    private fun processExpression(expression: String): String {
        // The trig step must run while the brackets are still intact and before the constant step,
        // because it inserts the Math.PI literal that the constant step then brackets; factorials
        // are expanded after the angles are rewritten.
        var result = expression.replace("×", "*").replace("÷", "/")
        
        // 处理三角函数 - 使用预编译的正则表达式
        result = processTrigFunctions(result)
        
        // 处理阶乘
        result = processFactorial(result)
        
        // 处理常数
        result = result.replace("${Math.PI}", "(${Math.PI})")
                       .replace("${Math.E}", "(${Math.E})")
        
        return result
    }

    /**
     * The pattern takes a whole integer not preceded by a digit or '.', so in "12!" all of 12 is
     * used while in "2.5!" nothing matches and the '!' stays as typed; each match is replaced by
     * its value, so "5!+1" becomes "120+1".
     */
    private fun processFactorial(expression: String): String {
        return factorialPattern.replace(expression) { matchResult ->
            val number = matchResult.groupValues[1].toInt()
            calculateFactorial(number).toString()
        }
    }

    private fun calculateFactorial(n: Int): Long {
        if (n < 0) throw IllegalArgumentException("负数没有阶乘")
        // 20! = 2432902008176640000 is the largest factorial that fits in a Long and 21! would
        // overflow, so any larger n throws, and callers treat that as an error.
        if (n > 20) throw IllegalArgumentException("数字过大，无法计算阶乘")
        var result = 1L
        for (i in 2..n) {
            result *= i
        }
        return result
    }
    
    /**
     * In degree mode the bracketed capture is multiplied by pi/180, e.g. sin(30+60) becomes
     * sin((30+60) * 3.141592653589793 / 180.0) which is 1. Rewritten calls and other innermost
     * brackets take braces, so the next pass reaches the calls around them; braces become
     * parentheses again once nothing changes.
     */
    private fun processTrigFunctions(expression: String): String {
        var result = expression
        
        // The four passes run in a fixed order on the same string, so a single pass can rewrite
        // several separate innermost calls, such as both in "sin(30)+cos(60)".
        result = sinPattern.replace(result) { matchResult ->
            val angle = matchResult.groupValues[1]
            if (isDegreesMode) {
                "sin{{$angle} * ${Math.PI} / 180.0}"
            } else {
                "sin{$angle}"
            }
        }
        
        result = cosPattern.replace(result) { matchResult ->
            val angle = matchResult.groupValues[1]
            if (isDegreesMode) {
                "cos{{$angle} * ${Math.PI} / 180.0}"
            } else {
                "cos{$angle}"
            }
        }
        
        result = tanPattern.replace(result) { matchResult ->
            val angle = matchResult.groupValues[1]
            if (isDegreesMode) {
                "tan{{$angle} * ${Math.PI} / 180.0}"
            } else {
                "tan{$angle}"
            }
        }
        
        result = cotPattern.replace(result) { matchResult ->
            val angle = matchResult.groupValues[1]
            if (isDegreesMode) {
                "{1.0/tan{{$angle} * ${Math.PI} / 180.0}}"
            } else {
                "{1.0/tan{$angle}}"
            }
        }
        
        // $1 is the captured inner text, so "(2+3)" becomes "{2+3}".
        result = bracketPattern.replace(result, "{$1}")
        // Each pass that changes the text turns at least one '(' into '{' and adds none, so the
        // recursion ends within as many passes as there are '(' characters. For "sin(cos(0))" in
        // radian mode, pass one gives "sin(cos{0})", pass two gives "sin{cos{0}}" and pass three
        // changes nothing.
        if (result != expression) return processTrigFunctions(result)
        return result.replace('{', '(').replace('}', ')')
    }

    private fun formatResult(result: Double): String {
        // Whole values print without a fraction, so 6.0 gives "6"; beyond the Long range toLong
        // saturates, the check fails and the else branch runs, so 1e20 comes out as "1.0E20".
        if (result == result.toLong().toDouble()) {
            return result.toLong().toString()
        } else {
            val decimal = result.toString().split(".").getOrNull(1) ?: ""
            // More than six characters after the dot are rounded to six places, so
            // 0.30000000000000004 becomes "0.300000" and then "0.3".
            if (decimal.length > 6) {
                // Locale.US keeps '.' as the separator, so trailing zeros and the dot trim away.
                return String.format(Locale.US, "%.6f", result).trimEnd('0').trimEnd('.')
            }
            // NaN and Infinity have no dot in their text and are returned as "NaN" and "Infinity".
            return result.toString()
        }
    }
    
    private fun showFunctionDialog() {
        val functions = arrayOf(
            "e^x", "10^x", "x²", "x³", "√x", "∛x", 
            "abs", "!"
        )
        
        AlertDialog.Builder(requireContext())
            .setTitle("选择函数")
            .setItems(functions) { _, which ->
                when (which) {
                    0 -> insertFunction("e^")
                    1 -> insertFunction("10^")
                    // Powers and the cube root go through onOperator and so follow a number like
                    // other operators; sqrt and abs open a call through onFunction, and "e^" and
                    // "10^" are prefixes added by insertFunction.
                    2 -> onOperator("^2")
                    3 -> onOperator("^3")
                    4 -> onFunction("sqrt")
                    5 -> onOperator("^(1/3)")
                    6 -> onFunction("abs")
                    7 -> onOperator("!")
                }
            }
            .show()
    }
    
    private fun insertFunction(function: String) {
        if (stateError) {
            textViewOperation.text = function
            stateError = false
        } else {
            carryResult()
            val currentText = textViewOperation.text.toString()
            if (lastNumeric || (currentText.isNotEmpty() && currentText.last() == ')')) {
                textViewOperation.append("×")
            }
            textViewOperation.append(function)
        }
        // lastNumeric stays false, so a following digit is appended as the exponent ("e^" then "2"
        // gives "e^2"), and an operator after "e^" replaces the '^'.
        lastNumeric = false
        lastDot = false
        calculateRealTimeResult()
    }

    private fun addToHistory(expression: String, result: String) {
        // Each entry is stamped with the current wall-clock time; with one entry added per call,
        // the list holds at most eleven before the oldest is dropped.
        historyItems.add(0, HistoryItem(expression, result, System.currentTimeMillis()))
        if (historyItems.size > MAX_HISTORY_ITEMS) {
            historyItems.removeAt(historyItems.size - 1)
        }
        saveHistory()
    }

    private fun saveHistory() {
        val json = gson.toJson(historyItems)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the UI thread does not wait for the write.
        sharedPreferences.edit().putString("scientific_history", json).apply()
    }

    private fun loadHistory() {
        // getString returns null when nothing has been saved, which leaves historyItems unchanged.
        val json = sharedPreferences.getString("scientific_history", null)
        if (json != null) {
            // The TypeToken carries the element type, so Gson builds HistoryItem objects rather
            // than generic maps.
            val type = object : TypeToken<List<HistoryItem>>() {}.type
            val loadedItems: List<HistoryItem> = gson.fromJson(json, type)
            historyItems.clear()
            historyItems.addAll(loadedItems)
        }
    }

    private fun clearHistory() {
        historyItems.clear()
        saveHistory()
    }

    private fun showHistoryDialog() {
        // With no entries, only a message dialog appears and the history layout is not inflated.
        if (historyItems.isEmpty()) {
            AlertDialog.Builder(requireContext())
                .setTitle("历史记录")
                .setMessage("没有历史记录")
                .setPositiveButton("确定", null)
                .show()
            return
        }

        val dialogView = layoutInflater.inflate(R.layout.dialog_history, null)
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.historyRecyclerView)
        val clearButton = dialogView.findViewById<Button>(R.id.buttonClearHistory)

        recyclerView.layoutManager = LinearLayoutManager(context)
        // Tapping an entry puts its expression back as editable text with its result shown;
        // because lastNumeric is set, the next operator appends to that expression.
        recyclerView.adapter = HistoryAdapter(historyItems) { item ->
            textViewOperation.text = item.expression
            textViewResult.text = item.result
            lastNumeric = true
            stateError = false
            lastDot = item.expression.endsWith(".")
        }

        val dialog = AlertDialog.Builder(requireContext())
            .setTitle("历史记录")
            .setView(dialogView)
            .setNegativeButton("关闭", null)
            .create()

        // On confirmation the history is cleared and saved, and the list dialog behind the
        // confirmation is dismissed.
        clearButton.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle("确认")
                .setMessage("确定要清除所有历史记录吗？")
                .setPositiveButton("确定") { _, _ ->
                    clearHistory()
                    dialog.dismiss()
                }
                .setNegativeButton("取消", null)
                .show()
        }

        dialog.show()
    }

    private fun calculateRealTimeResult() {
        if (stateError) return
        
        val currentTime = System.currentTimeMillis()
        // Throttle check: the timestamp is updated only when a call gets past it, so a rapid
        // series of calls is measured from the last accepted one.
        if (currentTime - lastCalculationTime < MIN_CALCULATION_INTERVAL) {
            return
        }
        lastCalculationTime = currentTime
        
        try {
            val expressionText = textViewOperation.text.toString()
            
            if (expressionText.isEmpty()) {
                textViewResult.text = "0"
                return
            }
            
            // 检查缓存
            val expressionHash = expressionText.hashCode()
            // Only the last successful preview is stored, so evaluating unchanged text again
            // reuses the stored string without running exp4j.
            if (expressionHash == lastExpressionHash && cachedResult.isNotEmpty()) {
                textViewResult.text = cachedResult
                return
            }
            
            // 单个数字直接显示
            if (expressionText.length == 1 && expressionText[0].isDigit()) {
                textViewResult.text = expressionText
                lastExpressionHash = expressionHash
                cachedResult = expressionText
                return
            }
            
            val lastChar = if (expressionText.isNotEmpty()) expressionText.last() else ' '
            
            // 处理以运算符结尾的表达式
            if (lastChar == '+' || lastChar == '-' || lastChar == '×' || lastChar == '÷' || lastChar == '^') {
                val expressionToEvaluate = expressionText.substring(0, expressionText.length - 1)
                if (expressionToEvaluate.isEmpty()) {
                    textViewResult.text = "0"
                    return
                }
                
                val processedExpression = processExpression(expressionToEvaluate)
                val expression = ExpressionBuilder(processedExpression).build()
                val result = expression.evaluate()
                val resultStr = formatResult(result)
                textViewResult.text = resultStr
                lastExpressionHash = expressionHash
                cachedResult = resultStr
            } else if (lastChar == '.') {
                // A trailing dot is completed with 0, so "3+1." evaluates "3+1.0" and shows 4; if
                // that fails, the text without the dot is tried instead.
                val expressionToEvaluate = expressionText + "0"
                val processedExpression = processExpression(expressionToEvaluate)
                try {
                    val expression = ExpressionBuilder(processedExpression).build()
                    val result = expression.evaluate()
                    val resultStr = formatResult(result)
                    textViewResult.text = resultStr
                    lastExpressionHash = expressionHash
                    cachedResult = resultStr
                } catch (e: Exception) {
                    val expressionToEvaluate = expressionText.substring(0, expressionText.length - 1)
                    if (expressionToEvaluate.isNotEmpty()) {
                        val processedExpression = processExpression(expressionToEvaluate)
                        val expression = ExpressionBuilder(processedExpression).build()
                        val result = expression.evaluate()
                        val resultStr = formatResult(result)
                        textViewResult.text = resultStr
                        lastExpressionHash = expressionHash
                        cachedResult = resultStr
                    }
                }
            } else if (lastChar == '(') {
                // A lone "(" shows 0; otherwise the text before the '(' is evaluated, and any
                // failure there is ignored like the others.
                val expressionToEvaluate = expressionText.substring(0, expressionText.length - 1)
                if (expressionToEvaluate.isEmpty()) {
                    textViewResult.text = "0"
                    return
                }
                
                val processedExpression = processExpression(expressionToEvaluate)
                val expression = ExpressionBuilder(processedExpression).build()
                val result = expression.evaluate()
                val resultStr = formatResult(result)
                textViewResult.text = resultStr
                lastExpressionHash = expressionHash
                cachedResult = resultStr
            } else {
                // 处理括号补全
                val openBrackets = expressionText.count { it == '(' }
                val closeBrackets = expressionText.count { it == ')' }
                // Missing ')' are appended for the preview only, so "(2+3" shows 5 and "sqrt(16"
                // shows 4, while the operation text keeps its open brackets.
                val fixedExpression = if (openBrackets > closeBrackets) {
                    expressionText + ")".repeat(openBrackets - closeBrackets)
                } else {
                    expressionText
                }
                
                val processedExpression = processExpression(fixedExpression)
                val expression = ExpressionBuilder(processedExpression).build()
                val result = expression.evaluate()
                val resultStr = formatResult(result)
                textViewResult.text = resultStr
                lastExpressionHash = expressionHash
                cachedResult = resultStr
            }
        } catch (e: Exception) {
            // 忽略错误
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, a preview posted earlier would still run after the view is gone and write
        // to the old TextViews.
        calculationRunnable?.let { calculationHandler.removeCallbacks(it) }
        calculationRunnable = null
    }
}
