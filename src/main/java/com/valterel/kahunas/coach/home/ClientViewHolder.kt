/*
 * Fills one client row from a KIOUser and wires its three buttons. bind runs each time the
 * RecyclerView reuses the row, so each call resets every view and listener it touches and the
 * holder keeps nothing from an earlier client. Every button opens a top-level destination and
 * passes the same client as a JSON string under "user".
 */
package com.valterel.kahunas.coach.home

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.google.gson.Gson

/**
 * A client (layout item_client): picture, name, unread badges and check-in day. Chat opens the
 * chat with the client, Notifications the client's notifications, View the client's dashboard.
 */
class ClientViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(user: KIOUser) {
        // Serialized once per bind and captured by all three listeners below, so each one sends
        // the client bound at that time.
        val userJson = Gson().toJson(user)
        // Falls back to first and last name with nulls dropped: first "Ann" and last null gives
        // "Ann"; both null gives an empty text.
        itemView.findViewById<TextView>(R.id.user_name_text_view).text =
            user.name ?: listOfNotNull(user.first_name, user.last_name).joinToString(" ")
        // A load that throws is only printed, so the badges, text and buttons below are still
        // bound.
        try {
            Glide.with(itemView.context).load(ApiHelper().getUrlWithHeaders(user.profile))
                .into(itemView.findViewById<ImageView>(R.id.avatar_image_view))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A null count counts as zero, and a badge shows only for one or more unread items.
        itemView.findViewById<CardView>(R.id.chat_badge).visibility =
            if ((user.unread_chat_count ?: 0) > 0) View.VISIBLE else View.GONE
        itemView.findViewById<CardView>(R.id.notifiacitons_badge).visibility =
            if ((user.unread_notification_count ?: 0) > 0) View.VISIBLE else View.GONE
        itemView.findViewById<TextView>(R.id.check_in_days_text_view).text =
            if (user.check_in_day.isNullOrEmpty()) "" else "Check-in: ${user.check_in_day}"

        // Navigation is skipped when the context has no activity or the activity has no top
        // controller.
        itemView.findViewById<ImageButton>(R.id.chat_button).setOnClickListener {
            it.context.getActivity()?.topNavController()?.navigateTo(R.id.chatFragment, bundleOf("user" to userJson))
        }
        itemView.findViewById<ImageButton>(R.id.notifications_button).setOnClickListener {
            it.context.getActivity()?.topNavController()?.navigateTo(R.id.notificationsFragment, bundleOf("user" to userJson))
        }
        itemView.findViewById<ImageButton>(R.id.view_button).setOnClickListener {
            it.context.getActivity()?.topNavController()?.navigateTo(R.id.viewClientFragment, bundleOf("user" to userJson))
        }
    }
}
