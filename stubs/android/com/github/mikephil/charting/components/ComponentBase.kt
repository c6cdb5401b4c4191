// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): the switches of a
// chart's parts (description, legend, axes), each on or off.
package com.github.mikephil.charting.components

open class ComponentBase {
    var isEnabled: Boolean = true
}

class Description : ComponentBase()

class Legend : ComponentBase()

class YAxis : ComponentBase()

class XAxis : ComponentBase() {
    var drawLabels: Boolean = true
        private set

    fun setDrawLabels(enabled: Boolean) {
        drawLabels = enabled
    }
}
