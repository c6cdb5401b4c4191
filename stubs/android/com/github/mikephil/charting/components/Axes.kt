// Stand-in for MPAndroidChart's axes (com.github.mikephil.charting, not served here): shown or
// not, and whether the x axis draws its labels.
package com.github.mikephil.charting.components

class YAxis : ComponentBase()

class XAxis : ComponentBase() {
    var drawLabels: Boolean = true
        private set

    fun setDrawLabels(enabled: Boolean) {
        drawLabels = enabled
    }
}
