package com.valterel.kahunas.pieChart

import android.content.Context
import android.util.AttributeSet
import com.github.mikephil.charting.charts.PieChart

/** The pie chart as the nutrition log's rings and pie use it, inflated from layouts. */
class PieChartWithWorkaround(context: Context, attrs: AttributeSet?) : PieChart(context, attrs)
