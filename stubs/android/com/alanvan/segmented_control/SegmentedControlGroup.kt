// Stand-in for alanvan's SegmentedControlGroup (com.alanvan.segmented_control, not served here): a
// row of SegmentedControlButton segments, one selected; a tap selects a segment and reports its
// index to the callback.
package com.alanvan.segmented_control

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class SegmentedControlGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var selectedButtonIndex = 0
    private var selectedOptionCallback: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
    }

    /**
     * This stub ignores shouldAnimate and marks the segment at once, whereas the library can
     * animate the change.
     */
    fun setSelectedIndex(index: Int, shouldAnimate: Boolean = false) {
        selectedButtonIndex = index
        markSelected()
    }

    fun setOnSelectedOptionChangeCallback(callback: ((Int) -> Unit)) {
        this.selectedOptionCallback = callback
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (index in 0 until childCount) {
            (getChildAt(index).layoutParams as LayoutParams).weight = 1F
            getChildAt(index).setOnClickListener {
                if (index != selectedButtonIndex) {
                    selectedButtonIndex = index
                    markSelected()
                    selectedOptionCallback?.invoke(index)
                }
            }
        }
        markSelected()
    }

    private fun markSelected() {
        for (index in 0 until childCount) getChildAt(index).isSelected = index == selectedButtonIndex
    }
}
