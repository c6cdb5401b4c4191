/*
 * Adapts a chat message record so the ChatKit library can show it as a message, optionally with an
 * image. The first non-empty entry in attachment becomes attachmentUrl, and Extensions.getFileType
 * turns that URL into attachmentType. The image, document, audio and video accessors all branch on
 * that type. Reading attachmentsMessages splits the attachments into single-attachment copies and
 * empties this message's own list. After that, attachmentUrl and every accessor built on it return
 * null or false. getCreatedAt turns a relative age string back into an absolute Date.
 */
package com.valterel.kahunas.supportingFiles.model

import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.commons.models.IUser
import com.stfalcon.chatkit.commons.models.MessageContentType
import java.util.Calendar
import java.util.Date

data class KIOChat(
    var message_id: String? = null,
    var username: String? = null,
    var sender_uuid: String? = null,
    var message: String? = null,
    var profile: String? = null,
    var receiver_uuid: String? = null,
    var date: String? = null,
    var marked_as_unread: String? = null,
    var attachment: ArrayList<String>? = null,
    var unread_message: Int? = null,
): IMessage, MessageContentType.Image, MessageContentType {

    val CONTENT_TYPE_VOICE: Byte = 1

    /**
     * Each access builds one copy per attachment with empty text and only that attachment;
     * unread_message is not passed, so the copies get null. It then clears this message's list, so
     * a second read returns an empty list.
     */
    val attachmentsMessages: ArrayList<KIOChat> get() {

        val list: ArrayList<KIOChat> = arrayListOf()
        attachment?.forEach {
            val chat = KIOChat(
                message_id,
                username,
                sender_uuid,
                "",
                profile,
                receiver_uuid,
                date,
                marked_as_unread,
                arrayListOf(it)
            )
            list.add(chat)
        }

        attachment?.clear()
        return list
    }

    fun getUserId(): String? {
        // Returns the participant who is not the current user, checking receiver before sender;
        // null when both are null or both match the current user's uuid.
        val id = DataManager.shared.currentUser?.uuid

        if (receiver_uuid != null && receiver_uuid != id) {
            return receiver_uuid
        } else if (sender_uuid != null && sender_uuid != id) {
            return sender_uuid
        }

        return null
    }

    override fun getId(): String {
        return message_id ?: ""
    }

    override fun getText(): String {
        message?.let {
            // Removes the directional formatting characters U+202A and U+202C before ChatKit
            // displays the text.
            return it.replace("\u202A", "", true).replace("\u202C", "", true)
        }
        return ""
    }

    override fun getUser(): IUser {
        return KIOChatUser(username, sender_uuid, profile)
    }

    // Parses relative dates of the form "<number> <unit>"
    override fun getCreatedAt(): Date {
        try {
            date?.let {
                it.trim().let {
                    val parts = it.split("\\s+".toRegex())
                    parts.first().toIntOrNull()?.let {
                        // A lone number with no unit throws here; the catch below turns that into
                        // the current time.
                        val hrMinSec = parts[1]
                        val calendar = Calendar.getInstance()
                        // The first matching substring wins, checked from seconds up to years, so
                        // "5 min" subtracts five minutes; an unrecognised unit falls back to
                        // seconds.
                        val calendarField = hrMinSec.takeIf { it.contains("sec") }?.let {
                            Calendar.SECOND
                        } ?: hrMinSec.takeIf { it.contains("min") }?.let {
                            Calendar.MINUTE
                        } ?: hrMinSec.takeIf { it.contains("hr") }?.let {
                            Calendar.HOUR
                        } ?: hrMinSec.takeIf { it.contains("day") }?.let {
                            Calendar.DAY_OF_YEAR
                        } ?: hrMinSec.takeIf { it.contains("week") }?.let {
                            Calendar.WEEK_OF_YEAR
                        } ?: hrMinSec.takeIf {
                            it.contains("month")
                        }?.let {
                            Calendar.MONTH
                        } ?: hrMinSec.takeIf { it.contains("year") }?.let {
                            Calendar.YEAR
                        } ?: Calendar.SECOND
                        calendar.add(calendarField, it * -1)
                        return calendar.time
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached when date is null, its first token is not an integer, or parsing threw.
        return Date()
    }

    override fun getImageUrl(): String? {
        if (attachmentType == KIOFileType.Photo || attachmentType == KIOFileType.Video) {
            if (attachmentUrl.isNullOrEmpty().not()) {
                attachmentUrl?.let {
                    // HLS playlist URLs are mapped to a thumbnail.jpg in the same folder so the
                    // preview loads an image.
                    return if (it.contains("m3u8", true)) {
                        it.replace("/playlist.m3u8", "/thumbnail.jpg")
                    } else it
                }
            }
        }
        return null
    }

    fun isAudio(): Boolean {
        return attachmentType == KIOFileType.Audio
    }

    fun isVideo(): Boolean {
        return attachmentType == KIOFileType.Video
    }

    fun getDocUrl(): String? {
        if (attachmentType == KIOFileType.Document || attachmentType == KIOFileType.Other) {
            if (attachmentUrl.isNullOrEmpty().not()) {
                attachmentUrl?.let {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Only the first entry is checked: if it is empty, the result is null even when later entries
     * are not.
     */
    val attachmentUrl: String? get() {
        attachment?.firstOrNull()?.let {
            if (it.isNotEmpty()) {
                return it
            }
        }
        return null
    }

    val attachmentType: KIOFileType? get() {
        return attachmentUrl?.let { Extensions.getFileType(it) }
    }

    fun markedAsUnread(): Boolean {
        // Only the exact string "1" counts as unread.
        return marked_as_unread == "1"
    }


}
