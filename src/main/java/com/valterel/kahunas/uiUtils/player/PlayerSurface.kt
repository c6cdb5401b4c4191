package com.valterel.kahunas.uiUtils.player

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

/** The view a video is drawn on by AndroidPlayer. */
class PlayerSurface @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Black fills whatever part of the view the video does not cover.
     */
    init {
        setBackgroundColor(Color.BLACK)
    }
}
