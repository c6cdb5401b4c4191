/*
 * Binds the rest-timer preset strings into a horizontal list and keeps one highlighted position.
 * selectedPosition starts at the saved default preset index. A tap redraws the old and new rows
 * and reports the tapped position and string to the listener with isCustomTimer false. The
 * highlight lives only in this adapter; persisting it is left to the listener.
 */
package com.valterel.kahunas.logWorkout.restTimer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.databinding.RestTimerDialogSingleItemBinding
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.KIOThemeManager

class RestTimerRecyclerAdapter(
    private val context: Context,
    private val defaultValuesList: List<String>,
    private val callback: RestTimerValueListener
): RecyclerView.Adapter<RestTimerRecyclerAdapter.RestTimerViewHolder>() {
    /**
     * Index into defaultValuesList of the highlighted row, read from the saved default so the
     * stored choice shows on open.
     */
    private var selectedPosition = DataManager.shared.defaultRestTimerValue


    class RestTimerViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val singleItemBinding = RestTimerDialogSingleItemBinding.bind(itemView)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RestTimerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.rest_timer_dialog_single_item, parent, false)
        return RestTimerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RestTimerViewHolder, position: Int) {
        holder.singleItemBinding.restTimerSingleItemValue.text = defaultValuesList[position]

        // The highlighted row shows its minutes label and, when an accent color exists,
        // accent-colored text. Every other row hides the label and resets its text to TextColor,
        // because recycled views keep the colors of their last binding.
        if (selectedPosition == position) {
            holder.singleItemBinding.restTimerSingleItemMinutes.isVisible = true
            KIOThemeManager.shared.accentColor()?.let { theColor ->
                holder.singleItemBinding.restTimerSingleItemValue.setTextColor(theColor)
                holder.singleItemBinding.restTimerSingleItemMinutes.setTextColor(theColor)
            }
        } else {
            holder.singleItemBinding.restTimerSingleItemMinutes.isVisible = false
            holder.singleItemBinding.restTimerSingleItemValue.setTextColor(
                context.resources.getColor(R.color.TextColor))
        }


        holder.singleItemBinding.restTimerSingleItemParentContainer.setOnClickListener {
            // The old row is notified before selectedPosition changes, but it rebinds later and
            // then sees itself as unselected. For example, moving from 1 to 3 rebinds row 1 plain
            // and row 3 highlighted.
            val previousSelectedItem = selectedPosition
            if (previousSelectedItem > -1) notifyItemChanged(previousSelectedItem)

            // adapterPosition is read at tap time rather than captured from the bound position,
            // which can be stale after the list changes.
            selectedPosition = holder.adapterPosition
            callback.onRestTimerValueSelected(
                holder.adapterPosition,
                defaultValuesList[holder.adapterPosition],
                false
            )
            notifyItemChanged(selectedPosition)
        }
    }

    override fun getItemCount(): Int {
        return defaultValuesList.size
    }
}
