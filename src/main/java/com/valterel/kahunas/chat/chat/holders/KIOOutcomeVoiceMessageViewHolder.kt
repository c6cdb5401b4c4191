package com.valterel.kahunas.chat.chat.holders

import android.view.View

/** One's own voice note row: the same play and pause as the partner's, in its own layout. */
class KIOOutcomeVoiceMessageViewHolder(itemView: View, payload: Any?) :
    KIOIncomeVoiceMessageViewHolder(itemView, payload)
