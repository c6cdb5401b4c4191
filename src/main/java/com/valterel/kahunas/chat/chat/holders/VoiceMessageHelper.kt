package com.valterel.kahunas.chat.chat.holders

import android.media.MediaPlayer

/** Plays the chat's voice notes, one at a time. */
object VoiceMessageHelper {
    private var player: MediaPlayer? = null

    fun releasePlayer() {
        player?.release()
        player = null
    }
}
