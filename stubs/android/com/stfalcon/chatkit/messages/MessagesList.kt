// Stands in for com.github.stfalcon:chatkit (not served): the list of a conversation's messages,
// newest at the bottom; scrolling up to the oldest row asks the adapter's load-more listener for
// the next page.
package com.stfalcon.chatkit.messages

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.stfalcon.chatkit.commons.models.IMessage

class MessagesList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private var page = 0

    fun <MESSAGE : IMessage> setAdapter(adapter: MessagesListAdapter<MESSAGE>?) {
        val manager = LinearLayoutManager(context, VERTICAL, true)
        layoutManager = manager
        adapter?.recycler = this
        super.setAdapter(adapter)
        addOnScrollListener(object : OnScrollListener() {
            private var asked = -1

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val total = adapter?.itemCount ?: 0
                if (total == 0 || manager.findLastVisibleItemPosition() < total - 1 || asked == total) return
                asked = total
                page += 1
                adapter?.loadMoreListener?.onLoadMore(page, total)
            }
        })
    }
}
