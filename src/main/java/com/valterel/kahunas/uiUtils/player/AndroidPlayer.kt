package com.valterel.kahunas.uiUtils.player

import android.app.Activity
import android.net.Uri
import com.google.android.exoplayer2.source.MediaSource

/**
 * Plays a video on a PlayerSurface from the media source that MediaSourceBuilder picks for its
 * address; listener (may be null) is told when playback starts.
 */
class AndroidPlayer(val activity: Activity, val surface: PlayerSurface, val listener: ((AndroidPlayer) -> Unit)?) {

    var source: MediaSource? = null
        private set
    var isPlaying = false
        private set
    var position = 0L
        private set

    fun play(uri: Uri) {
        // Replaces any earlier source. position is not reset.
        source = MediaSourceBuilder().build(uri)
        isPlaying = true
        listener?.invoke(this)
    }

    /** Moves playback to position (ms); play says whether it goes on playing from there. */
    fun setCurrentPosition(position: Long, play: Boolean) {
        this.position = position
        // Playing can only go on once a source is set.
        isPlaying = play && source != null
    }

    fun resume() {
        if (source != null) isPlaying = true
    }

    fun pause() {
        isPlaying = false
    }

    fun stop() {
        isPlaying = false
        // Unlike pause, stop also rewinds to 0.
        position = 0L
    }
}
