// Stands in for com.github.stfalcon:chatkit (not served): a message with content of its own type;
// an Image message is shown by the image holders while it has an image address.
package com.stfalcon.chatkit.commons.models

interface MessageContentType : IMessage {
    interface Image : IMessage {
        fun getImageUrl(): String?
    }
}
