// Stands in for com.github.stfalcon:chatkit (not served): a list row that binds one item.
package com.stfalcon.chatkit.commons

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ViewHolder<DATA>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun onBind(data: DATA)
}
