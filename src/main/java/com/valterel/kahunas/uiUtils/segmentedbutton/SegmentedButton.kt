package com.valterel.kahunas.uiUtils.segmentedbutton

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

/**
 * A row of segments of which one is checked (the app's copy of creageek's segmented button): a
 * RadioGroup whose items are given as titles, told which segment gets checked.
 */
class SegmentedButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs) {

    /**
     * Null means the first segment is checked when the items are made.
     */
    private var initialCheckedIndex: Int? = null
    private var onChecked: ((RadioButton) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        // A cleared group reports -1, which finds no button, and takeIf drops an unchecked one, so
        // only a checked button reaches onChecked.
        setOnCheckedChangeListener { _, checkedId ->
            findViewById<RadioButton>(checkedId)?.takeIf { it.isChecked }?.let { onChecked?.invoke(it) }
        }
    }

    /**
     * Lets a caller set the button up in a block, as button { ... }.
     */
    operator fun invoke(block: SegmentedButton.() -> Unit): SegmentedButton = apply(block)

    /** The segment checked when the items are made (the first one unless set). */
    fun setInitialCheckedIndex(index: Int) {
        initialCheckedIndex = index
    }

    fun initWithItems(items: () -> List<String>) {
        removeAllViews()
        items().forEach { title ->
            addView(RadioButton(context).apply {
                // check() finds a segment by id, so each button needs its own.
                id = View.generateViewId()
                text = title
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        // Checking here fires the listener, so a listener set beforehand hears the initial
        // segment. An index past the last item checks nothing.
        getChildAt(initialCheckedIndex ?: 0)?.let { check(it.id) }
    }

    fun onSegmentChecked(listener: (RadioButton) -> Unit) {
        onChecked = listener
    }
}
