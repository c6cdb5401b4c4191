package com.valterel.kahunas.supportingFiles.model

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter

/** A point's label: its value, with the unit the point carries (entry.data) when it has one. */
class MyValueFormatter : ValueFormatter() {
    override fun getPointLabel(entry: Entry?): String {
        // With no entry, the label is "0".
        val value = entry?.y ?: 0f
        // Whole values drop their ".0": 5.0 shows "5", and 5.5 stays "5.5".
        val text = if (value == value.toInt().toFloat()) value.toInt().toString() else value.toString()
        val unit = entry?.data as? String
        return if (unit.isNullOrEmpty()) text else "$text $unit"
    }
}
