/*
 * Shows a flat list of users or workout plans as single-text rows and reports taps back through a
 * callback. The owner pushes a whole new list with updateItems, which replaces the contents and
 * redraws every row; binding picks the text by item type, and each row's click hands its own item
 * to onItemClick.
 */
package com.valterel.kahunas.calendar.editEvent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan

class ChooseItemAdapter : RecyclerView.Adapter<ChooseItemAdapter.SimpleItemViewHolder>() {

    private var array = arrayListOf<Any>()

    var onItemClick: ((Any) -> Unit)? = null

    class SimpleItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(text: String?) {
            itemView.findViewById<TextView>(R.id.text_view).text = text ?: ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_simple_row, parent, false)
        return SimpleItemViewHolder(view)
    }

    /**
     * A null list empties the adapter rather than leaving the old rows in place.
     */
    fun updateItems(newArray: ArrayList<Any>?) {
        array.clear()
        array.addAll(newArray ?: emptyList())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SimpleItemViewHolder, position: Int) {
        val item = array[position]
        // Items of any other type are not bound, so a reused row keeps the text it already had.
        when (item) {
            is KIOUser -> holder.bind(item.name)
            is KIOWorkoutPlan -> holder.bind(item.title)
        }

        holder.itemView.setOnClickListener {
            onItemClick?.invoke(item)
        }
    }

    override fun getItemCount(): Int {
        return array.size
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }
}
