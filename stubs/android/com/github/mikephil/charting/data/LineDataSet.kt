// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): a line's points and
// how it is drawn.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LineDataSet(override val entries: List<Entry>, val label: String?) : ILineDataSet {
    enum class Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    /**
     * Lines default to Color.BLUE in this stub, unlike MPAndroidChart, whose data sets start light
     * blue.
     */
    override var color: Int = Color.BLUE
    var fillColor: Int = Color.BLUE
    var fillAlpha: Int = 85
    var lineWidth: Float = 1f
    override var valueFormatter: ValueFormatter? = null
    var valueTextColor: Int = Color.BLACK
    var valueTextSize: Float = 10f
    var mode: Mode = Mode.LINEAR
    var drawCircles: Boolean = true
        private set
    var drawFilled: Boolean = false
        private set

    fun setDrawCircles(enabled: Boolean) {
        drawCircles = enabled
    }

    fun setDrawFilled(enabled: Boolean) {
        drawFilled = enabled
    }
}
