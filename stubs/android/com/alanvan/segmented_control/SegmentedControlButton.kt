// Stand-in for alanvan's SegmentedControlButton (com.alanvan.segmented_control, not served here):
// one segment of a SegmentedControlGroup, a centred label.
package com.alanvan.segmented_control

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

class SegmentedControlButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    init {
        gravity = Gravity.CENTER
        setPadding(8, 16, 8, 16)
    }
}
