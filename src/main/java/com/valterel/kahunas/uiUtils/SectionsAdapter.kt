package com.valterel.kahunas.uiUtils

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.clientFragment.ListEditModeListener
import com.valterel.kahunas.supportingFiles.clientFragment.StartDragListener
import java.util.Collections

/**
 * The dashboard's sections, one row each with its title and subtitle; a tap opens the section. A
 * long press asks for edit mode, where each row shows a drag handle and a tap does nothing.
 */
class SectionsAdapter(
    private var items: ArrayList<Section>,
    private val subtitle: (Section) -> String?,
    private val onClick: (Section) -> Unit
) : RecyclerView.Adapter<SectionsAdapter.SectionHolder>() {

    private var isEditMode = false
    private var editModeListener: ListEditModeListener? = null
    private var dragListener: StartDragListener? = null
    /** A long press outside edit mode, where no edit mode is asked for (the coach's client view). */
    var onLongClick: ((Section) -> Unit)? = null

    fun updateItems(list: ArrayList<Section>) {
        // A copy, so drags never reorder the caller's list.
        items = ArrayList(list)
        notifyDataSetChanged()
    }

    /** Switches edit mode and shows a copy of this list, so moves never reorder the caller's list. */
    fun setIsEditMode(isEdit: Boolean, list: ArrayList<Section>?) {
        isEditMode = isEdit
        list?.let { items = ArrayList(it) }
        notifyDataSetChanged()
    }

    fun setEditModeListener(listener: ListEditModeListener) {
        editModeListener = listener
    }

    fun setDragListener(listener: StartDragListener) {
        dragListener = listener
    }

    /** A row dragged from one place to another; the listener gets the new order. */
    fun onRowMoved(from: Int, to: Int) {
        // Moves with positions outside the list are ignored.
        if (from !in items.indices || to !in items.indices) return
        // Adjacent swaps shift the rows in between: moving 0 to 2 in [A, B, C] gives [B, C, A].
        if (from < to) {
            for (i in from until to) Collections.swap(items, i, i + 1)
        } else {
            for (i in from downTo to + 1) Collections.swap(items, i, i - 1)
        }
        notifyItemMoved(from, to)
        // The listener gets a copy, so later moves don't change the list it holds.
        dragListener?.onListReArranged(ArrayList(items))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionHolder =
        SectionHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_section, parent, false))

    override fun getItemCount(): Int = items.size

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: SectionHolder, position: Int) {
        val section = items[position]
        holder.title.text = section.title
        val text = subtitle(section)
        holder.subtitle.text = text ?: ""
        // A null or empty subtitle hides the line so no blank row is left under the title.
        holder.subtitle.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.dragHandle.visibility = if (isEditMode) View.VISIBLE else View.GONE
        // In edit mode taps do nothing, so a section can't open while rows are being reordered.
        holder.itemView.setOnClickListener { if (!isEditMode) onClick(section) }
        holder.itemView.setOnLongClickListener {
            // When an edit-mode listener is set, the elvis never reaches onLongClick.
            if (!isEditMode) editModeListener?.onRequestEnableEditMode() ?: onLongClick?.invoke(section)
            // Always consumes the long press, so no click follows it.
            true
        }
        holder.dragHandle.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) dragListener?.requestDrag(holder)
            false
        }
    }

    class SectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title_text_view)
        val subtitle: TextView = itemView.findViewById(R.id.subtitle_text_view)
        val dragHandle: ImageView = itemView.findViewById(R.id.drag_handle)
    }
}
