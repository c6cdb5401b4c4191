/*
 * Shows a scrolling list of collapsible chart cards for one client, each plotting a series of
 * values for a chosen week or month. The adapter keeps its own copy of the graph items and passes
 * the current user into each holder when it binds. The holder wires its header, previous/next
 * arrows and week/month buttons. Each of these calls loadData, though the header does so only when
 * it opens the card. loadData requests the series for the item's type, the selected date and
 * period, and the user's uuid. The reply is stored on the holder, and setData parses it and
 * redraws the line chart.
 */
package com.valterel.kahunas.coach.clientView.data

import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIODailyWeightItem
import com.valterel.kahunas.supportingFiles.model.KIOGraphItem
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.MyValueFormatter
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.gson.Gson
import org.joda.time.DateTime

class ClientDataTabAdapter : RecyclerView.Adapter<ClientDataTabAdapter.GraphItemHolder>() {

    /**
     * Read only in onBindViewHolder, so holders that are already bound see a new user only after
     * they are bound again.
     */
    var currentUser: KIOUser? = null
    private var array = ArrayList<KIOGraphItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : GraphItemHolder {
        val layoutInflator = LayoutInflater.from(parent.context)
        val view = layoutInflator.inflate(R.layout.item_graph, parent, false)
        return(GraphItemHolder(view))
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to newArray don't reach
     * the adapter. notifyDataSetChanged then binds every visible row again.
     */
    fun updateItems(newArray: ArrayList<KIOGraphItem>){
        array.clear()
        array.addAll(newArray)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: GraphItemHolder, position: Int){
        val item = array[position]
        holder.currentUser = currentUser
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return (array.size)
    }

    /**
     * Each position gets its own view type, so a recycled holder is only reused for the position
     * it was made for. Its selected date, period and expanded state therefore stay with that row.
     */
    override fun getItemViewType(position: Int): Int{
        return position
    }

    class GraphItemHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        /**
         * Starts at the current time and moves by one week or one month per arrow tap.
         */
        var selectedDate = DateTime()
        var currentUser: KIOUser? = null
        var currentItem : KIOGraphItem? = null
        var dataResponse : ApiResponse? = null
        var weekSelected = true
        var dateTextView : TextView? = null
        var monthTypeButton : Button?= null
        var weekTypeButton : Button?= null
        var chartView : LineChart? = null
        /**
         * bind never resets this flag or the graph_view visibility, so a holder that is bound
         * again keeps its expanded state.
         */
        var showGraph = false

        fun bind(item: KIOGraphItem) {
            currentItem = item
            val accentColor = KIOThemeManager.shared.accentColor()
            if(accentColor != null) {
                itemView.findViewById<ImageView>(R.id.arrow_image).imageTintList = ColorStateList.valueOf(accentColor)
                itemView.findViewById<ImageView>(R.id.prev_date_image_view).imageTintList = ColorStateList.valueOf(accentColor)
                itemView.findViewById<ImageView>(R.id.next_date_image_view).imageTintList = ColorStateList.valueOf(accentColor)
            }
            itemView.findViewById<TextView>(R.id.title_text_view).text = item.name ?: ""
            // Tapping the header toggles the chart. Data is fetched only when the card opens, so
            // collapsed cards send no requests.
            itemView.findViewById<LinearLayout>(R.id.title_view).setOnClickListener {
                showGraph = !showGraph
                itemView.findViewById<LinearLayout>(R.id.graph_view).visibility = if (showGraph) View.VISIBLE else View.GONE
                if(showGraph){
                    loadData()
                }
            }
            dateTextView = itemView.findViewById(R.id.date_text_view)
            monthTypeButton = itemView.findViewById(R.id.month_type_button)
            weekTypeButton = itemView.findViewById(R.id.week_type_button)
            chartView = itemView.findViewById(R.id.line_chart)
            // These calls come after the lookups above because they use those fields; before them,
            // the safe calls would do nothing.
            setupChartView()
            initTargets()
            reloadTypeSelector()
        }

        fun initTargets(){
            itemView.findViewById<CardView>(R.id.prev_date_button).setOnClickListener {
                // In week mode the 15th becomes the 8th. In month mode Joda clamps the day, so
                // March 31 becomes the last day of February.
                selectedDate = if(weekSelected) selectedDate.minusWeeks(1) else selectedDate.minusMonths(1)
                loadData()
            }

            itemView.findViewById<CardView>(R.id.next_date_button).setOnClickListener {
                selectedDate = if (weekSelected) selectedDate.plusWeeks(1) else selectedDate.plusMonths(1)
                loadData()
            }

            // Changing the period keeps selectedDate, so the same date is then shown at week or
            // month scale.
            weekTypeButton?.setOnClickListener{
                weekSelected = true
                reloadTypeSelector()
                loadData()
            }

            monthTypeButton?.setOnClickListener {
                weekSelected = false
                reloadTypeSelector()
                loadData()
            }
        }

        private fun reloadTypeSelector(){
            val accentColor = KIOThemeManager.shared.accentColor()
            // With no accent color from the theme, neither button is recolored and both keep their
            // earlier or layout colors.
            if(accentColor != null){
                val textColor = itemView.context?.getColor(R.color.BackgroundColor) ?: Color.WHITE
                val unselectedTextColor = itemView.context?.getColor(R.color.SecondaryTextColor) ?: Color.GRAY
                // Falls back to 0, a fully transparent color, when there is no context.
                val unselectedBackground = itemView.context?.getColor(R.color.BackgroundColor) ?: 0

                if(weekSelected){
                    weekTypeButton?.backgroundTintList = ColorStateList.valueOf(accentColor)
                    weekTypeButton?.setTextColor(textColor)
                    monthTypeButton?.backgroundTintList = ColorStateList.valueOf(unselectedBackground)
                    monthTypeButton?.setTextColor(unselectedTextColor)
                } else {
                    monthTypeButton?.backgroundTintList = ColorStateList.valueOf(accentColor)
                    monthTypeButton?.setTextColor(textColor)
                    weekTypeButton?.backgroundTintList = ColorStateList.valueOf(unselectedBackground)
                    weekTypeButton?.setTextColor(unselectedTextColor)
                }
            }
        }

        /**
         * Hides the description, legend and all three axes, so the chart shows only the line, its
         * fill and the value labels.
         */
        private fun setupChartView(){
            chartView?.description?.isEnabled =false
            chartView?.legend?.isEnabled =false
            chartView?.xAxis?.isEnabled =false
            chartView?.axisLeft?.isEnabled =false
            chartView?.axisRight?.isEnabled =false
        }

        fun loadData() {
            val date = selectedDate
            // With no user uuid, no request is sent and the chart keeps what it showed before.
            val userUuid = currentUser?.uuid ?: return
            val type = if (weekSelected) "week" else "month"
            // A graph item without a type sends an empty action.
            val action = currentItem?.type ?:""
            ApiClient.viewGraph(action, date, type, userUuid, callback = object :
                ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    Log.d("API", "${response?.data}")
                    // A reply for a period no longer selected is dropped, so a slower earlier
                    // request does not overwrite the newer one.
                    if (date != selectedDate || type != (if (weekSelected) "week" else "month")) return
                    dataResponse = response
                    setData(dataResponse)
                }
                // A failed request leaves the stored response and the chart as they were.
                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                }
            })
        }

        fun setData(data: ApiResponse?){
            // The period text shown above the chart comes from the reply and is blank when the
            // reply lacks it.
            dateTextView?.text = data?.otherWeightDetails?.textMsg ?: ""
            val stats = getWeightsArray()

            // The chart is cleared before the empty check, so a reply with no values leaves an
            // empty chart rather than the previous period's line.
            try {
                chartView?.clearValues()
                chartView?.notifyDataSetChanged()
            }catch (e: Exception){

            }
            if(stats.isEmpty()){
                return
            }
            val unit = unit() ?: ""
            val entries = ArrayList<Entry>()
            for (i in stats.indices) {
                val entry = Entry()
                // The unit string is attached to the entry only when it contains neither "rating"
                // nor "number" in any letter case. For example, "kg" is attached and "Rating" is
                // not.
                if (!unit.contains("rating", ignoreCase = true) &&
                    !unit.contains("number", ignoreCase = true)
                ) {
                    entry.data = unit
                }
                // x is the item's index, so points are evenly spaced no matter which dates they
                // stand for.
                entry.x = i.toFloat()
                val value = stats[i]
                // Zero or negative values, including missing weights turned into 0f below, leave y
                // at the Entry default.
                if (value > 0f) {
                    entry.y = value
                }
                entries.add(entry)
            }

            val lineDataSet = LineDataSet(entries, "")
            val selectedColor = KIOThemeManager.shared.accentColor()
            if(selectedColor != null) {
                lineDataSet.color = selectedColor
                lineDataSet.fillColor = selectedColor
                // 50 out of 255, so the area under the line is a faint tint of the accent color.
                lineDataSet.fillAlpha = 50
            }
            lineDataSet.setDrawCircles(false)
            lineDataSet.lineWidth = 2.0f
            lineDataSet.valueFormatter = MyValueFormatter()
            itemView.context?.let {
                lineDataSet.valueTextColor = ContextCompat.getColor(
                    it, R.color.TextColor
                )
            }
            lineDataSet.valueTextSize = 13.0f
            // Horizontal bezier curves smooth the line between points without changing the plotted
            // values.
            lineDataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
            lineDataSet.setDrawFilled(true)

            // Create a LineData with our DataSet
            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(lineDataSet)
            val chartData = LineData(dataSets)

            // Set the data to the line chart
            chartView?.data = chartData
            chartView?.xAxis?.setDrawLabels(true)
            // notifyDataSetChanged makes the chart recompute its bounds from the new data before
            // invalidate redraws it.
            chartView?.notifyDataSetChanged()
            chartView?.invalidate()
        }

        /**
         * Gives one value per parsed item and turns a missing weight into 0f. For example, weights
         * 70.5, null and 71 become 70.5, 0 and 71.
         */
        fun getWeightsArray(): ArrayList<Float> {
            val weights = ArrayList<Float>()
            getDataArray()?.forEach {
                weights.add(it.weight ?: 0f)
            }
            return weights
        }

        /**
         * Only the first item's unit is used. It is null when the list is empty or parsing fails.
         */
        fun unit(): String? = getDataArray()?.firstOrNull()?.unit

        /**
         * Parses the stored response again on every call, so setData parses it twice, once through
         * getWeightsArray and once through unit. Any exception, such as data that is not a JSON
         * array or a missing response, is caught and returns null, which callers treat as no data.
         */
        private fun getDataArray(): ArrayList<KIODailyWeightItem>? {
            return try {
                val array = Gson().fromJson(dataResponse?.data?.asJsonArray, Array<KIODailyWeightItem>::class.java).asList()
                ArrayList(array)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
