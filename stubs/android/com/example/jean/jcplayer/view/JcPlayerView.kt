// Stands in for JcPlayer's JcPlayerView (not served): an audio bar (title, play/pause) that plays
// an audio through Android's MediaPlayer and tells its listener how the playback goes.
package com.example.jean.jcplayer.view

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.example.jean.jcplayer.JcPlayerManagerListener
import com.example.jean.jcplayer.general.JcStatus
import com.example.jean.jcplayer.model.JcAudio

class JcPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val titleView = TextView(context)
    private val playButton = ImageButton(context)
    private var player: MediaPlayer? = null
    private var listener: JcPlayerManagerListener? = null
    /**
     * Every callback here receives this same empty status, unlike JcPlayer, whose JcStatus carries
     * the audio, its position and its duration.
     */
    private val status = JcStatus()

    init {
        orientation = HORIZONTAL
        playButton.setImageResource(android.R.drawable.ic_media_pause)
        playButton.setOnClickListener { if (player?.isPlaying == true) pause() else resume() }
        addView(playButton)
        addView(titleView)
    }

    fun setJcPlayerManagerListener(listener: JcPlayerManagerListener) {
        this.listener = listener
    }

    /** Stops what was playing and plays this audio once it is prepared. */
    fun playAudio(audio: JcAudio) {
        player?.release()
        titleView.text = audio.title
        player = MediaPlayer().apply {
            setOnPreparedListener {
                listener?.onPreparedAudio(status)
                it.start()
                listener?.onPlaying(status)
            }
            setOnCompletionListener {
                listener?.onCompletedAudio()
            }
            setOnErrorListener { _, what, extra ->
                listener?.onJcpError(IllegalStateException("Audio error $what/$extra"))
                true
            }
            try {
                setDataSource(audio.path)
                prepareAsync()
            } catch (e: Exception) {
                listener?.onJcpError(e)
            }
        }
    }

    fun pause() {
        player?.pause()
        playButton.setImageResource(android.R.drawable.ic_media_play)
        listener?.onPaused(status)
    }

    fun resume() {
        player?.start()
        playButton.setImageResource(android.R.drawable.ic_media_pause)
        listener?.onContinueAudio(status)
    }
}
