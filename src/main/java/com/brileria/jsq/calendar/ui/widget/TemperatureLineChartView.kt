/*
 * Custom view that draws one or two temperature polylines over evenly spaced slots. Each point's
 * value is written above it, with a label row and an optional note row along the bottom. Both
 * setters replace the lines, labels and notes and call invalidate. onDraw scales all lines to one
 * shared min–max range, so the high and low lines stay comparable. The two-line setter clears the
 * notes.
 */
package com.brileria.jsq.calendar.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 温度折线图：单条折线（逐小时温度，附天气文字）或高低温两条折线（逐日）
 */
class TemperatureLineChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var lines: List<List<Int>> = emptyList()
    private var labels: List<String> = emptyList()
    private var notes: List<String> = emptyList()
    private val density = resources.displayMetrics.density
    /**
     * A line takes its color by index modulo 2, so the first line uses the first color, the second
     * line the second, and a third line would reuse the first.
     */
    private val lineColors = intArrayOf(Color.parseColor("#F57C00"), Color.parseColor("#1976D2"))
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2 * density; style = Paint.Style.STROKE }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = 11 * density
        textAlign = Paint.Align.CENTER
    }

    fun setSingleLineData(temps: List<Int>, labels: List<String>, weather: List<String>) {
        lines = listOf(temps)
        this.labels = labels
        notes = weather
        invalidate()
    }

    fun setData(high: List<Int>, low: List<Int>, labels: List<String>) {
        lines = listOf(high, low)
        this.labels = labels
        notes = emptyList()
        invalidate()
    }

    /** A layout width in px wins, also where a HorizontalScrollView measures with no bound. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only a positive width counts; MATCH_PARENT (-1) and WRAP_CONTENT (-2) fall through to
        // the parent's spec.
        val fixedWidth = layoutParams?.width?.takeIf { it > 0 }
        super.onMeasure(fixedWidth?.let { MeasureSpec.makeMeasureSpec(it, MeasureSpec.EXACTLY) } ?: widthMeasureSpec,
            heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val values = lines.flatten()
        if (values.isEmpty()) return
        // The slot count comes from the longest line, so a shorter line ends early instead of
        // stretching across.
        val count = lines.maxOf { it.size }
        val slot = width.toFloat() / count
        val top = 24 * density
        val bottom = height - 36 * density
        val min = values.min()
        // Clamping to at least 1 avoids dividing by zero when all temperatures are equal; they
        // then all sit at the bottom.
        val range = (values.max() - min).coerceAtLeast(1)
        fun x(i: Int) = slot * i + slot / 2
        // Example at density 1, height 200 and width 240 with 4 slots: top 24, bottom 164, and
        // slot 60, so x(0) = 30 and x(3) = 210. With min 10 and max 30, y(20) = 164 − 10 × 140 /
        // 20 = 94.
        fun y(t: Int) = bottom - (t - min) * (bottom - top) / range

        lines.forEachIndexed { index, line ->
            linePaint.color = lineColors[index % lineColors.size]
            dotPaint.color = linePaint.color
            for (i in 1 until line.size) {
                canvas.drawLine(x(i - 1), y(line[i - 1]), x(i), y(line[i]), linePaint)
            }
            line.forEachIndexed { i, t ->
                canvas.drawCircle(x(i), y(t), 3 * density, dotPaint)
                // The value text sits 6dp above its dot.
                canvas.drawText("$t°", x(i), y(t) - 6 * density, textPaint)
            }
        }
        // Labels and notes beyond the slot count are ignored. The label row sits 20dp above the
        // bottom edge and the note row 6dp above it.
        labels.take(count).forEachIndexed { i, label ->
            canvas.drawText(label, x(i), height - 20 * density, textPaint)
        }
        notes.take(count).forEachIndexed { i, note ->
            canvas.drawText(note, x(i), height - 6 * density, textPaint)
        }
    }
}
