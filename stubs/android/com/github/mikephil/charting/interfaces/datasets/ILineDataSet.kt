// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): a set of points
// drawn as a line.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter

interface ILineDataSet {
    val entries: List<Entry>
    val color: Int
    val valueFormatter: ValueFormatter?
}
