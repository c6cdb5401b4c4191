// Stands in for com.github.stfalcon:chatkit (not served): the holder classes and layouts of each
// kind of row (incoming and outgoing text and image, and registered content types), and the
// holders' base classes, which bind the views chatkit's layouts name (bubble, messageText,
// messageTime, image) where a layout has them.
package com.stfalcon.chatkit.messages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.commons.ViewHolder
import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.commons.models.MessageContentType
import java.text.SimpleDateFormat
import java.util.Locale

class MessageHolders {

    fun interface ContentChecker {
        fun hasContentFor(message: IMessage, type: Byte): Boolean
    }

    class Config(val holder: Class<out BaseMessageViewHolder<*>>, val layout: Int)

    private class ContentType(val type: Byte, val incoming: Config, val outcoming: Config, val checker: ContentChecker)

    private var incomingText = Config(IncomingTextMessageViewHolder::class.java, 0)
    private var outcomingText = Config(OutcomingTextMessageViewHolder::class.java, 0)
    private var incomingImage = Config(IncomingImageMessageViewHolder::class.java, 0)
    private var outcomingImage = Config(OutcomingImageMessageViewHolder::class.java, 0)
    private val contentTypes = ArrayList<ContentType>()

    fun setIncomingTextConfig(holder: Class<out BaseMessageViewHolder<*>>, layout: Int) = apply { incomingText = Config(holder, layout) }
    fun setOutcomingTextConfig(holder: Class<out BaseMessageViewHolder<*>>, layout: Int) = apply { outcomingText = Config(holder, layout) }
    fun setIncomingImageConfig(holder: Class<out BaseMessageViewHolder<*>>, layout: Int) = apply { incomingImage = Config(holder, layout) }
    fun setOutcomingImageConfig(holder: Class<out BaseMessageViewHolder<*>>, layout: Int) = apply { outcomingImage = Config(holder, layout) }

    fun registerContentType(
        type: Byte,
        incomingHolder: Class<out BaseMessageViewHolder<*>>, incomingLayout: Int,
        outcomingHolder: Class<out BaseMessageViewHolder<*>>, outcomingLayout: Int,
        contentChecker: ContentChecker
    ) = apply { contentTypes.add(ContentType(type, Config(incomingHolder, incomingLayout), Config(outcomingHolder, outcomingLayout), contentChecker)) }

    /** The row kind of a message: one index per Config, in the order of configs(). */
    internal fun viewTypeOf(message: IMessage, outgoing: Boolean): Int {
        contentTypes.forEachIndexed { i, type ->
            if (type.checker.hasContentFor(message, type.type)) return 4 + i * 2 + (if (outgoing) 1 else 0)
        }
        val image = message is MessageContentType.Image && message.getImageUrl() != null
        return (if (image) 2 else 0) + (if (outgoing) 1 else 0)
    }

    private fun configs(): List<Config> =
        listOf(incomingText, outcomingText, incomingImage, outcomingImage) + contentTypes.flatMap { listOf(it.incoming, it.outcoming) }

    internal fun create(parent: ViewGroup, viewType: Int, imageLoader: ImageLoader?): BaseMessageViewHolder<*> {
        val config = configs()[viewType]
        val view = LayoutInflater.from(parent.context).inflate(config.layout, parent, false)
        val holder = try {
            config.holder.getConstructor(View::class.java, Any::class.java).newInstance(view, null)
        } catch (e: NoSuchMethodException) {
            config.holder.getConstructor(View::class.java).newInstance(view)
        }
        holder.imageLoader = imageLoader
        return holder
    }

    abstract class BaseMessageViewHolder<MESSAGE : IMessage>(itemView: View, val payload: Any? = null) : ViewHolder<MESSAGE>(itemView) {
        var isSelected = false
        var imageLoader: ImageLoader? = null

        /** A view that chatkit's layouts name, found by its name. */
        protected fun <V : View> named(name: String): V? =
            itemView.resources.getIdentifier(name, "id", itemView.context.packageName).takeIf { it != 0 }?.let { itemView.findViewById(it) }
    }

    open class BaseTextMessageViewHolder<MESSAGE : IMessage>(itemView: View, payload: Any? = null) : BaseMessageViewHolder<MESSAGE>(itemView, payload) {
        val text: TextView? = named("messageText")
        val time: TextView? = named("messageTime")

        override fun onBind(data: MESSAGE) {
            text?.text = data.getText()
            time?.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(data.getCreatedAt())
        }
    }

    open class BaseImageMessageViewHolder<MESSAGE : IMessage>(itemView: View, payload: Any? = null) : BaseMessageViewHolder<MESSAGE>(itemView, payload) {
        val image: ImageView? = named("image")
        val time: TextView? = named("messageTime")

        override fun onBind(data: MESSAGE) {
            image?.let { imageLoader?.loadImage(it, (data as? MessageContentType.Image)?.getImageUrl(), payload) }
            time?.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(data.getCreatedAt())
        }
    }

    open class IncomingTextMessageViewHolder<MESSAGE : IMessage>(itemView: View, payload: Any? = null) : BaseTextMessageViewHolder<MESSAGE>(itemView, payload)
    open class OutcomingTextMessageViewHolder<MESSAGE : IMessage>(itemView: View, payload: Any? = null) : BaseTextMessageViewHolder<MESSAGE>(itemView, payload)
    open class IncomingImageMessageViewHolder<MESSAGE : IMessage>(itemView: View, payload: Any? = null) : BaseImageMessageViewHolder<MESSAGE>(itemView, payload)
    open class OutcomingImageMessageViewHolder<MESSAGE : IMessage>(itemView: View, payload: Any? = null) : BaseImageMessageViewHolder<MESSAGE>(itemView, payload)
}
