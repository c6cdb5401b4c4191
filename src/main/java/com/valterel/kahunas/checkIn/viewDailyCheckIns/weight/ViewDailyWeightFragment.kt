/*
 * Loads the client's weighings once the view is created and fills the screen from one response.
 * `loadData` calls `ApiClient.dailyWeight` with the user's uuid and 1. The callback writes the
 * message and the week and month averages into their text views. It then parses the response's
 * data array with Gson into `KIODailyWeightItem`s and sets a new `WeightsAdapter` over them.
 * `user` has to be set before `onViewCreated`, or nothing is requested.
 */
package com.valterel.kahunas.checkIn.viewDailyCheckIns.weight

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIODailyWeightItem
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse

/** The weight tab: the client's weighings, newest first, and the means of the week and the month. */
class ViewDailyWeightFragment : Fragment() {
    /**
     * Set by the owner before the view is created; while it or its uuid is null, `loadData`
     * requests nothing.
     */
    var user: KIOUser? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.view_daily_weight_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on each view creation, so a view rebuilt from the back stack requests the data
        // again.
        loadData()
    }

    private fun loadData() {
        // Without a uuid the views keep whatever the layout shows.
        val uuid = user?.uuid ?: return
        ApiClient.dailyWeight(uuid, 1, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // The callback can arrive after the view is gone; then the response is dropped.
                val view = view ?: return
                val details = response?.otherWeightDetails
                view.findViewById<TextView>(R.id.text_msg_text_view).text = details?.textMsg ?: ""
                // Example: avg 82.5 with unit "kg" gives "This week: 82.5 kg"; with no unit, trim
                // drops the trailing space, giving "This week: 82.5"; with no avg the text is
                // empty.
                view.findViewById<TextView>(R.id.week_avg_text_view).text =
                    details?.weekAvgWeight?.avg?.let { "This week: $it ${details.weekAvgWeight?.unit ?: ""}".trim() } ?: ""
                view.findViewById<TextView>(R.id.month_avg_text_view).text =
                    details?.monthAvgWeight?.avg?.let { "This month: $it ${details.monthAvgWeight?.unit ?: ""}".trim() } ?: ""
                // Any parse failure, including missing data or data that is not an array, is
                // caught and leaves an empty list.
                val items = try {
                    Gson().fromJson(response?.data?.asJsonArray, Array<KIODailyWeightItem>::class.java).toList()
                } catch (e: Exception) {
                    emptyList()
                }
                // Each response gets a new adapter, replacing the earlier list.
                view.findViewById<RecyclerView>(R.id.recycler_view).adapter = WeightsAdapter(items)
            }

            // The match is case-insensitive, so a message such as "No weights FOUND" shows
            // nothing; a null activity also skips the message.
            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                // No weighings yet is not an error.
                if (!(message ?: "").contains("found", true)) activity?.let { Extensions.showFailureMessage(it, message) }
            }
        })
    }

    /**
     * The holder keeps no view references, so each bind finds its text views again.
     */
    private class WeightsAdapter(val items: List<KIODailyWeightItem>) : RecyclerView.Adapter<WeightsAdapter.WeightHolder>() {
        class WeightHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeightHolder =
            WeightHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_daily_weight, parent, false))

        override fun onBindViewHolder(holder: WeightHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(R.id.date_text_view).text = item.date ?: ""
            // Example: weight "80" and unit "kg" give "80 kg"; a missing weight gives "kg", and
            // both missing give an empty text.
            holder.itemView.findViewById<TextView>(R.id.weight_text_view).text = "${item.weight ?: ""} ${item.unit ?: ""}".trim()
        }
    }
}
