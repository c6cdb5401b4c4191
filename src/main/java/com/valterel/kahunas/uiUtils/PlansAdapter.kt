package com.valterel.kahunas.uiUtils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOPlan

/**
 * The rows of a plans library: each plan's (or form's) title; a tap reports the plan and its place
 * in the library's whole list (allItems), which a search may show only some rows of.
 */
class PlansAdapter : RecyclerView.Adapter<PlansAdapter.ViewHolder>() {

    var items = ArrayList<KIOPlan>()
    var allItems: List<Any> = listOf()
    var onItemClick: ((KIOPlan, Int) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: TextView = view.findViewById(R.id.title_text_view)
    }

    /**
     * The list is kept as given, not copied.
     */
    fun updateItems(list: ArrayList<KIOPlan>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_plan, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val plan = items[position]
        holder.titleText.text = plan.title ?: ""
        // Matches by identity, not equality, so the plan must be the same object in allItems. The
        // index is -1 when it isn't there, and it is looked up at tap time.
        holder.itemView.setOnClickListener { onItemClick?.invoke(plan, allItems.indexOfFirst { it === plan }) }
    }
}
