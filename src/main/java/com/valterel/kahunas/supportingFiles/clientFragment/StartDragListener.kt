package com.valterel.kahunas.supportingFiles.clientFragment

import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.uiUtils.Section

/** Told when a row's drag handle is pressed, and of the order after each move. */
interface StartDragListener {
    fun requestDrag(viewHolder: RecyclerView.ViewHolder)
    /**
     * Gets the whole list in its new order, not only the moved row.
     */
    fun onListReArranged(list: ArrayList<Section>)
}
