// Stands in for JcPlayer's JcAudio (not served): an audio to play, by title and address.
package com.example.jean.jcplayer.model

class JcAudio(val title: String, val path: String) {
    companion object {
        fun createFromURL(title: String, url: String) = JcAudio(title, url)
    }
}
