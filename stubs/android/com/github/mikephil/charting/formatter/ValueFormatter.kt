// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): turns a point's
// value into the label drawn beside it.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.data.Entry

abstract class ValueFormatter {
    open fun getFormattedValue(value: Float): String = value.toString()

    open fun getPointLabel(entry: Entry?): String = getFormattedValue(entry?.y ?: 0f)
}
