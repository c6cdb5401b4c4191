package com.valterel.kahunas.chat.chat.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.chat.chat.ChatProvider
import com.valterel.kahunas.supportingFiles.model.KIOChat

/**
 * The chat's search, as every message row applies it: while ChatProvider.searchText is set, only
 * the rows whose text contains it (ignoring case) are shown; the others fold away.
 */
fun applySearch(itemView: View, message: KIOChat) {
    val search = ChatProvider.searchText
    // An empty search shows every row; the match ignores case.
    val shown = search.isEmpty() || message.getText().contains(search, true)
    itemView.visibility = if (shown) View.VISIBLE else View.GONE
    // Height is set both ways because rows are reused: a row folded for one message must grow back
    // when bound to one that matches. Params are made when the view has none yet.
    itemView.layoutParams = (itemView.layoutParams ?: RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)).apply {
        height = if (shown) RecyclerView.LayoutParams.WRAP_CONTENT else 0
    }
}

/** A document row's text: the file's name when the message has no words of its own. */
fun textOf(message: KIOChat): String =
    message.getText().ifEmpty { message.getDocUrl()?.substringAfterLast('/') ?: "" }
