/*
 * Lists check-ins in a RecyclerView. updateItems replaces the whole list and redraws it, and each
 * bound row shows a name, a date and a Completed or Pending label. Tapping a row navigates through
 * the top nav controller to the check-in viewer, passing the check-in as Gson JSON with isQnA set
 * to false.
 */
package com.valterel.kahunas.checkIn.checkIns

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn

/** Check-ins as rows of name, date and state; a row opens the check-in with its user's others. */
class CheckInsAdapter : RecyclerView.Adapter<CheckInsAdapter.CheckInHolder>() {
    /**
     * updateItems copies the caller's items into this list, so later changes to the caller's list
     * don't show until the next update.
     */
    private val array = ArrayList<KIOCheckIn>()

    fun updateItems(newArray: ArrayList<KIOCheckIn>) {
        array.clear()
        array.addAll(newArray)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = array.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckInHolder =
        CheckInHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_check_in, parent, false))

    override fun onBindViewHolder(holder: CheckInHolder, position: Int) = holder.bind(array[position])

    class CheckInHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: KIOCheckIn) {
            itemView.findViewById<TextView>(R.id.title_text_view).text = item.checkin_name ?: ""
            itemView.findViewById<TextView>(R.id.date_text_view).text = item.date ?: ""
            // Only the exact string "1" counts as completed. Null, "0" or any other value shows
            // Pending.
            itemView.findViewById<TextView>(R.id.status_text_view).text = if (item.is_completed == "1") "Completed" else "Pending"
            itemView.setOnClickListener {
                // Each step is null-aware: with no activity or no top nav controller behind the
                // context, the tap does nothing.
                it.context.getActivity()?.topNavController()?.navigateTo(
                    R.id.viewCheckInContainerFragment,
                    bundleOf("checkIn" to Gson().toJson(item), "isQnA" to false)
                )
            }
        }
    }
}
