// Stands in for JcPlayer's JcStatus (not served): the audio and where its playback is.
package com.example.jean.jcplayer.general

import com.example.jean.jcplayer.model.JcAudio

class JcStatus(var jcAudio: JcAudio? = null, var duration: Long = 0, var currentPosition: Long = 0, var playState: PlayState = PlayState.PREPARING) {
    enum class PlayState { PLAY, PAUSE, STOP, CONTINUE, PREPARING, PLAYING }
}
