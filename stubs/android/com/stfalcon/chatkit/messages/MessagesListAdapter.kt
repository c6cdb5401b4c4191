// Stands in for com.github.stfalcon:chatkit (not served): the messages of a conversation, newest
// first (shown at the bottom by MessagesList), each in the row its MessageHolders name; messages
// of senderId are the outgoing ones. No date headers are shown.
package com.stfalcon.chatkit.messages

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.utils.DateFormatter

class MessagesListAdapter<MESSAGE : IMessage>(
    private val senderId: String,
    private val holders: MessageHolders,
    private val imageLoader: ImageLoader?
) : RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder<*>>() {

    fun interface OnLoadMoreListener {
        fun onLoadMore(page: Int, totalItemsCount: Int)
    }

    fun interface OnMessageClickListener<MESSAGE : IMessage> {
        fun onMessageClick(message: MESSAGE)
    }

    fun interface OnMessageLongClickListener<MESSAGE : IMessage> {
        fun onMessageLongClick(message: MESSAGE)
    }

    /** The rows, newest first. */
    val items = ArrayList<MESSAGE>()
    internal var loadMoreListener: OnLoadMoreListener? = null
    private var clickListener: OnMessageClickListener<MESSAGE>? = null
    private var longClickListener: OnMessageLongClickListener<MESSAGE>? = null

    fun setDateHeadersFormatter(formatter: DateFormatter.Formatter) {}

    fun setLoadMoreListener(listener: OnLoadMoreListener) { loadMoreListener = listener }

    fun setOnMessageClickListener(listener: OnMessageClickListener<MESSAGE>) { clickListener = listener }

    fun setOnMessageLongClickListener(listener: OnMessageLongClickListener<MESSAGE>) { longClickListener = listener }

    /** A new message, at the bottom. */
    fun addToStart(message: MESSAGE, scroll: Boolean) {
        items.add(0, message)
        notifyItemInserted(0)
        if (scroll) recycler?.scrollToPosition(0)
    }

    /** Older messages (newest first, or oldest first with reverse), above those shown. */
    fun addToEnd(messages: List<MESSAGE>, reverse: Boolean) {
        val start = items.size
        items.addAll(if (reverse) messages.reversed() else messages)
        notifyItemRangeInserted(start, messages.size)
    }

    /** Removes the first row with this id. */
    fun deleteById(id: String?) {
        val index = items.indexOfFirst { it.getId() == id }
        if (index < 0) return
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    /** Removes a row for each of these messages, found by id. */
    fun delete(messages: List<MESSAGE>) = messages.forEach { deleteById(it.getId()) }

    fun clear(notifyDataSetChanged: Boolean = true) {
        items.clear()
        if (notifyDataSetChanged) notifyDataSetChanged()
    }

    fun clear() = clear(true)

    internal var recycler: RecyclerView? = null

    override fun getItemViewType(position: Int): Int =
        holders.viewTypeOf(items[position], items[position].getUser().getId() == senderId)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolders.BaseMessageViewHolder<*> =
        holders.create(parent, viewType, imageLoader)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: MessageHolders.BaseMessageViewHolder<*>, position: Int) {
        val message = items[position]
        (holder as MessageHolders.BaseMessageViewHolder<MESSAGE>).onBind(message)
        holder.itemView.setOnClickListener { clickListener?.onMessageClick(message) }
        holder.itemView.setOnLongClickListener { longClickListener?.onMessageLongClick(message); longClickListener != null }
    }

    override fun getItemCount(): Int = items.size
}
