/*
 * Lists event types as filter rows, each with a title, a colour swatch and a checkbox. The
 * checkbox state is read from the view model's hidden set on every bind. The adapter changes no
 * filter itself: a tap on the row or on the checkbox passes the type to onItemClick, and the owner
 * decides what to do with it.
 */
package com.valterel.kahunas.calendar

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOEventType

/** The event types of the filter sheet, each ticked while it is shown; a tap hands back the type. */
class CalendarFilterAdapter(val viewModel: CalendarMainViewModel) : RecyclerView.Adapter<CalendarFilterAdapter.TypeViewHolder>() {

    /**
     * A private copy of the types, so later changes to the caller's list do not reach the adapter
     * until updateItems is called again.
     */
    private var array = arrayListOf<KIOEventType>()

    var onItemClick: ((KIOEventType) -> Unit)? = null

    class TypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeViewHolder =
        TypeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_calendar_filter, parent, false))

    fun updateItems(newArray: ArrayList<KIOEventType>) {
        /**
         * Copies the list and redraws every row; no per-item diffing is done.
         */
        array = ArrayList(newArray)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {
        val type = array[position]
        holder.itemView.findViewById<TextView>(R.id.title_text_view).text = type.title ?: ""
        // A colour that fails to parse is skipped, and the swatch is left as it was.
        runCatching { Color.parseColor(type.color ?: "") }.getOrNull()?.let {
            holder.itemView.findViewById<View>(R.id.color_view).setBackgroundColor(it)
        }
        val checkBox = holder.itemView.findViewById<CheckBox>(R.id.checkbox_button)
        // Ticked means not hidden, and the check goes by title, so types that share a title tick
        // and untick together.
        checkBox.isChecked = !viewModel.isEventTypeHidden(type.title)
        KIOThemeManager.shared.accentColor()?.let { checkBox.buttonTintList = ColorStateList.valueOf(it) }
        // The row and the checkbox report the same type. A tap on the checkbox itself also flips
        // its tick before the callback runs.
        holder.itemView.setOnClickListener { onItemClick?.invoke(type) }
        checkBox.setOnClickListener { onItemClick?.invoke(type) }
    }

    override fun getItemCount(): Int = array.size
}
