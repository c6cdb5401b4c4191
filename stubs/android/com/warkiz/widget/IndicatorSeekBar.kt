// Stands in for com.github.warkiz.widget:indicatorseekbar (not served): a plain SeekBar over
// min..max with the listener, params and thumb members the app calls. Progress is an Int step.
package com.warkiz.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.SeekBar

class SeekParams(val seekBar: IndicatorSeekBar) {
    var progress: Int = 0
    var fromUser: Boolean = false
}

interface OnSeekChangeListener {
    fun onSeeking(seekParams: SeekParams?)
    fun onStartTrackingTouch(seekBar: IndicatorSeekBar?)
    fun onStopTrackingTouch(seekBar: IndicatorSeekBar?)
}

class IndicatorSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SeekBar(context, attrs) {
    /** The lowest step (the app's difficulty runs 1 to 5); 0 while SeekBar's own constructor runs. */
    private val lowest: Int = 1
    private var listener: OnSeekChangeListener? = null

    init {
        max = 4
        super.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, value: Int, fromUser: Boolean) {
                listener?.onSeeking(SeekParams(this@IndicatorSeekBar).also { it.progress = value + lowest; it.fromUser = fromUser })
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) { listener?.onStartTrackingTouch(this@IndicatorSeekBar) }
            override fun onStopTrackingTouch(seekBar: SeekBar?) { listener?.onStopTrackingTouch(this@IndicatorSeekBar) }
        })
    }

    fun setOnSeekChangeListener(listener: OnSeekChangeListener?) { this.listener = listener }

    fun setThumbDrawable(drawable: Drawable) { thumb = drawable }

    fun setProgress(progress: Float) { setProgress(progress.toInt() - lowest) }

    override fun getProgress(): Int = super.getProgress() + lowest
}
