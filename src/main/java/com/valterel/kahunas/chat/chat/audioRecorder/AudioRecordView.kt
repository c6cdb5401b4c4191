/*
 * A mic button that turns one touch gesture into listener calls. Whether a press records is
 * decided once, on touch down, by canStartRecording. The press duration and the release position
 * then pick completed, canceled or a plain click. Move events are not handled, so the
 * slide-to-cancel check looks only at where the finger is released. The send icon is added hidden
 * and nothing here shows it. The listener must be set before touches do anything.
 */
package com.valterel.kahunas.chat.chat.audioRecorder

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import com.valterel.kahunas.R

/**
 * The hold-to-record button: holding it records, releasing it sends, sliding left before release
 * cancels; a short tap is only a tap.
 */
class AudioRecordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * The host decides whether a press may record and reacts to each outcome.
     */
    interface RecordingListener {
        fun onRecordingStarted()
        fun onRecordingLocked()
        fun onRecordingCompleted()
        fun onRecordingCanceled()
        fun canStartRecording(): Boolean
        fun onRecordButtonClick()
    }

    val audio = ImageView(context).apply {
        setImageResource(R.drawable.ic_mic)
        contentDescription = "Hold to record"
    }
    val send = ImageView(context).apply {
        setImageResource(R.drawable.ic_send)
        contentDescription = "Send"
        visibility = GONE
    }

    private var listener: RecordingListener? = null
    private var recording = false

    init {
        addView(audio, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(send, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // The touch listener always returns true, so the mic view gets the whole gesture and no
        // normal click is raised.
        @SuppressLint("ClickableViewAccessibility")
        audio.setOnTouchListener { _, event -> touch(event); true }
    }

    fun setRecordingListener(listener: RecordingListener) {
        this.listener = listener
    }

    private fun touch(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Decided once per press. A false answer turns the release into a plain click.
                recording = listener?.canStartRecording() == true
                if (recording) listener?.onRecordingStarted()
            }
            MotionEvent.ACTION_UP -> {
                val held = event.eventTime - event.downTime
                when {
                    !recording -> listener?.onRecordButtonClick()
                    // A short press ends the recording that was started and is then treated as a
                    // click. A 300 ms press gives a cancel, then a click.
                    held < TAP_MS -> { listener?.onRecordingCanceled(); listener?.onRecordButtonClick() }
                    // x is relative to the mic icon, so this cancels only when the finger is
                    // released more than one view width left of its left edge. With a width of 48
                    // px, a release at x = -60 cancels.
                    event.x < -width -> listener?.onRecordingCanceled()
                    else -> listener?.onRecordingCompleted()
                }
                // Reset after every release, so the next press starts fresh.
                recording = false
            }
            MotionEvent.ACTION_CANCEL -> {
                // The system took the gesture, so a recording that had started is canceled.
                if (recording) listener?.onRecordingCanceled()
                recording = false
            }
        }
    }

    companion object {
        /** A press shorter than this is a tap, not a recording. */
        const val TAP_MS = 500L
    }
}
