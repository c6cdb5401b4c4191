package com.valterel.kahunas.supportingFiles.model

import com.stfalcon.chatkit.commons.models.IUser

/** The author of a chat message, as the message list knows it. */
class KIOChatUser(private val name: String?, private val id: String?, private val avatar: String?) : IUser {
    /**
     * Never null: a missing id reads as empty.
     */
    override fun getId(): String = id ?: ""

    override fun getName(): String? = name

    override fun getAvatar(): String? = avatar
}
