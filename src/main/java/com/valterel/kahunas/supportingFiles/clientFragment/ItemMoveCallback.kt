/*
 * Lets an ItemTouchHelper reorder the sections adapter's rows up or down. Each step of a drag goes
 * to the adapter. Swipes and long-press drags are off, so a drag starts only when code asks for
 * it.
 */
package com.valterel.kahunas.supportingFiles.clientFragment

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.uiUtils.SectionsAdapter

/** Moves the sections' rows up and down; drags start from the row's handle, not a long press. */
class ItemMoveCallback(private val adapter: SectionsAdapter) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Called for each row the dragged one passes. Returning true tells the helper the adapter
        // has already moved the row.
        adapter.onRowMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}
