// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): a point of a
// chart, with whatever the app attaches to it.
package com.github.mikephil.charting.data

open class Entry(var x: Float = 0f, var y: Float = 0f, var data: Any? = null)
