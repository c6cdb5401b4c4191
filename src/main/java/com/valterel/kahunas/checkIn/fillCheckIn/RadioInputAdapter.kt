/*
 * Shows text options as radio-button rows and keeps at most one of them checked. The adapter holds
 * the chosen text, and each bind checks a row only if its text matches. Checking a row stores its
 * text, passes it to the callback and redraws every row. Because selection is matched by text,
 * rows with duplicate option strings would be checked together.
 */
package com.valterel.kahunas.checkIn.fillCheckIn

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager

class RadioInputAdapter(
    var options: ArrayList<String>,
    var selectionCallback: (String) -> Unit
) :
    RecyclerView.Adapter<RadioInputAdapter.RadioButtonViewHolder>() {

    /**
     * Null until a row is checked, so every row binds unchecked at first.
     */
    var selectedText: String? = null

    class RadioButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(text: String) {
            KIOThemeManager.shared.accentColor()?.let { color ->
                itemView.findViewById<RadioButton>(R.id.radio_button).buttonTintList = ColorStateList.valueOf(color)
            }

            itemView.findViewById<RadioButton>(R.id.radio_button).text = text
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioButtonViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_radio_row, parent, false)
        return RadioButtonViewHolder(view)
    }

    override fun onBindViewHolder(holder: RadioButtonViewHolder, position: Int) {

        holder.bind(options[position])

        holder.itemView.findViewById<RadioButton>(R.id.radio_button).isChecked = selectedText == options[position]
        holder.itemView.findViewById<RadioButton>(R.id.radio_button).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Remember the choice, report it and redraw so only one row stays checked
                selectedText = options[holder.position]
                selectionCallback(options[holder.position])
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return options.size
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so a row view is only reused for the same
        // position.
        return position
    }
}
