/*
 * Inflates one item_supplement row for each KIOSupplement in array and binds its fields, hiding
 * any row whose value is empty. Taps go to the callback set by setClickCallback, with the item and
 * its current position.
 */
package com.valterel.kahunas.supplement

import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOSupplement

/** The supplements of a plan: name, dosage, when to take it and a link, a row each. */
class SupplementAdapter : RecyclerView.Adapter<SupplementAdapter.SupplementHolder>() {

    var array: ArrayList<KIOSupplement> = ArrayList()
    private var clickCallback: ((KIOSupplement, Int) -> Unit)? = null

    fun setClickCallback(callback: (KIOSupplement, Int) -> Unit) {
        clickCallback = callback
    }

    class SupplementHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: KIOSupplement) {
            itemView.findViewById<TextView>(R.id.name_text_view).text = item.name ?: ""
            setRow(R.id.dosage_view, R.id.dosage_text_view, item.dosage)
            setRow(R.id.timings_view, R.id.timings_text_view, item.timings)
            setRow(R.id.link_view, R.id.link_text_view, item.link)
            // Runs after the text is set and turns any web address in it into a tappable link.
            Linkify.addLinks(itemView.findViewById<TextView>(R.id.link_text_view), Linkify.WEB_URLS)
        }

        private fun setRow(rowId: Int, textId: Int, value: String?) {
            // Null and empty both hide the whole row, label included.
            itemView.findViewById<View>(rowId).visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(textId).text = value ?: ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SupplementHolder =
        SupplementHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_supplement, parent, false))

    override fun getItemCount(): Int = array.size

    override fun onBindViewHolder(holder: SupplementHolder, position: Int) {
        val item = array[position]
        holder.bind(item)
        // The item is fixed when the row is bound, but the position is read when it is tapped; it
        // can be RecyclerView.NO_POSITION while the row is being removed.
        holder.itemView.setOnClickListener { clickCallback?.invoke(item, holder.bindingAdapterPosition) }
    }

    /** Shows this list; it is kept, not copied, so an editor's later changes show on notify. */
    fun updateItems(items: ArrayList<KIOSupplement>?) {
        // Null becomes an empty list; notifyDataSetChanged rebinds every row.
        array = items ?: ArrayList()
        notifyDataSetChanged()
    }
}
