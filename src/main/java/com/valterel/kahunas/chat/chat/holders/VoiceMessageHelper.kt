package com.valterel.kahunas.chat.chat.holders

import android.media.MediaPlayer

/** Plays the chat's voice notes, one at a time. */
object VoiceMessageHelper {
    private var player: MediaPlayer? = null

    /** The address of the voice note playing, if any. */
    var playingUrl: String? = null
        private set

    /** Plays this voice note, stopping any other; onDone is told when it ends or fails. */
    fun play(url: String, onDone: () -> Unit) {
        // Only one player lives at a time, so the previous note is released before the next
        // starts.
        releasePlayer()
        playingUrl = url
        try {
            player = MediaPlayer().apply {
                setDataSource(url)
                setOnCompletionListener { releasePlayer(); onDone() }
                // Returning true marks the error as handled, so the completion listener is not
                // called as well.
                setOnErrorListener { _, _, _ -> releasePlayer(); onDone(); true }
                // prepareAsync returns at once, so playback starts only here, once the player is
                // ready.
                setOnPreparedListener { it.start() }
                prepareAsync()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            releasePlayer()
            onDone()
        }
    }

    /**
     * With nothing playing, this only clears the address.
     */
    fun releasePlayer() {
        player?.release()
        player = null
        playingUrl = null
    }
}
