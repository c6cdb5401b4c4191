// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): a line chart that
// draws its lines through their points, scaled to the view, with each point's label.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()

    var data: LineData? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f }

    fun clearValues() {
        data = null
    }

    fun notifyDataSetChanged() {
        invalidate()
    }

    /**
     * Only lines and point labels are drawn here. Axes, circles, fill, line width and mode are
     * ignored, unlike MPAndroidChart, which draws them.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val sets = data?.dataSets ?: return
        val points = sets.flatMap { it.entries }
        if (points.isEmpty()) return
        val minX = points.minOf { it.x }
        val maxX = points.maxOf { it.x }.coerceAtLeast(minX + 1f)
        val minY = points.minOf { it.y }
        val maxY = points.maxOf { it.y }.coerceAtLeast(minY + 1f)
        fun px(x: Float) = (x - minX) / (maxX - minX) * (width - 20) + 10
        fun py(y: Float) = height - 10 - (y - minY) / (maxY - minY) * (height - 40)
        sets.forEach { set ->
            paint.color = set.color
            set.entries.zipWithNext { a, b -> canvas.drawLine(px(a.x), py(a.y), px(b.x), py(b.y), paint) }
            set.entries.forEach { e ->
                val label = set.valueFormatter?.getPointLabel(e) ?: e.y.toString()
                canvas.drawText(label, px(e.x), py(e.y) - 8, paint)
            }
        }
    }
}
