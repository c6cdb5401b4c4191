// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): the lines of a
// line chart.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LineData(val dataSets: List<ILineDataSet>)
