package com.valterel.kahunas.chat.chat.holders

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.stfalcon.chatkit.messages.MessageHolders
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOChat
import java.text.SimpleDateFormat
import java.util.Locale

/** A voice note row: play and pause its recording. */
class KIOOutcomeVoiceMessageViewHolder(itemView: View, payload: Any?) :
    MessageHolders.BaseMessageViewHolder<KIOChat>(itemView, payload) {

    private val playButton: ImageButton = itemView.findViewById(R.id.play_button)
    private val time: TextView = itemView.findViewById(R.id.messageTime)

    override fun onBind(data: KIOChat) {
        time.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(data.getCreatedAt())
        val url = data.attachmentUrl
        showPlaying(url != null && VoiceMessageHelper.playingUrl == url)
        playButton.setOnClickListener {
            if (url == null) return@setOnClickListener
            if (VoiceMessageHelper.playingUrl == url) {
                VoiceMessageHelper.releasePlayer()
                showPlaying(false)
            } else {
                VoiceMessageHelper.play(url) { showPlaying(false) }
                showPlaying(true)
            }
        }
        applySearch(itemView, data)
    }

    private fun showPlaying(playing: Boolean) {
        playButton.setImageResource(if (playing) R.drawable.ic_pause else R.drawable.ic_play)
        playButton.contentDescription = if (playing) "Pause" else "Play"
    }
}
