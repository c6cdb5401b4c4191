/*
 * Binds an incoming photo or video row with the library's own holder first, then lets the chat
 * search show the row or fold it away.
 */
package com.valterel.kahunas.chat.chat.holders

import android.view.View
import com.stfalcon.chatkit.messages.MessageHolders
import com.valterel.kahunas.supportingFiles.model.KIOChat

/** A photo or video message row. */
class KIOIncomeImageMessageViewHolder(itemView: View, payload: Any?) :
    MessageHolders.IncomingImageMessageViewHolder<KIOChat>(itemView, payload) {

    override fun onBind(data: KIOChat) {
        super.onBind(data)
        applySearch(itemView, data)
    }
}
