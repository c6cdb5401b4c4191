package com.valterel.kahunas.chat.chat.holders

import android.view.View
import com.stfalcon.chatkit.messages.MessageHolders
import com.valterel.kahunas.supportingFiles.model.KIOChat

/** A text or document message row; documents show their file name. */
class KIOOutcomeTextMessageViewHolder(itemView: View, payload: Any?) :
    MessageHolders.OutcomingTextMessageViewHolder<KIOChat>(itemView, payload) {

    override fun onBind(data: KIOChat) {
        super.onBind(data)
        // This replaces the text the base bind set, so a document with no words shows its file
        // name.
        text?.text = textOf(data)
        applySearch(itemView, data)
    }
}
