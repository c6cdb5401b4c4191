/*
 * Shows one week of a client's daily habits and lets the user step between weeks. The screen's
 * state lives in ViewDailyHabitsViewModel: a change to selectedDate triggers loadData, which calls
 * ApiClient.viewDailyHabits and writes the parsed list into weekInfo, whose observer hands it to
 * the adapter. The client can be given through the user setter before the view exists, and
 * onViewCreated then copies it into the view model after initUI has bound the views, tint and
 * buttons.
 */
package com.valterel.kahunas.checkIn.viewDailyCheckIns.habits

import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIODailyHabit
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson

class ViewDailyHabitsFragment : Fragment() {
    var dateTextView: TextView? = null
    var habitsRecyclerView: RecyclerView? = null
    var currentUser: KIOUser? = null
    private var viewModel: ViewDailyHabitsViewModel? = null

    private var habitsRecyclerAdapter = ViewDailyHabitsAdapter()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_daily_habits_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUI()
        viewModel = ViewModelProvider(this).get(ViewDailyHabitsViewModel::class.java)
        // On recreation the view model already holds a user and keeps it; on first creation it
        // falls back to the value stored by the user setter, because the view model did not exist
        // yet.
        viewModel?.currentUser?.value = viewModel?.currentUser?.value ?: currentUser
        // The view model sets selectedDate when it is built, so this observer fires at once and
        // performs the first load.
        viewModel?.selectedDate?.observe(viewLifecycleOwner) {
            loadData()
        }
        viewModel?.weekInfo?.observe(viewLifecycleOwner) {
            habitsRecyclerAdapter.updateItems(it)
        }
    }

    var user: KIOUser? = null
        set(user) {
        // Before onViewCreated viewModel is null, so only currentUser is stored; setting a user
        // here does not by itself reload the data.
        field = user
        currentUser = user
        viewModel?.currentUser?.value = user
    }

    fun loadData() {
        // Without a date or a client uuid nothing is requested.
        val date = viewModel?.selectedDate?.value ?: return
        val clientId = viewModel?.currentUser?.value?.uuid ?: return

        ApiClient.viewDailyHabits(date, clientId, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                Log.d("API", response?.data.toString())
                // A reply for a week no longer selected is dropped.
                if (date != viewModel?.selectedDate?.value) return
                dateTextView?.text = response?.date ?: ""
                try {
                    // A malformed or non-array payload is logged and weekInfo keeps its previous
                    // list.
                    viewModel?.weekInfo?.value = Gson().fromJson(response?.data?.asJsonArray, Array<KIODailyHabit>::class.java).toList().toCollection(ArrayList())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(
                code: Int?,
                message: String?,
                response: ApiResponse?
            ) {
                // Skipped when the fragment is no longer attached to an activity.
                activity?.let { Extensions.showFailureMessage(it, message) }
            }
        })
    }

    fun initUI() {
        dateTextView = requireView().findViewById(R.id.date_text_view)
        habitsRecyclerView = requireView().findViewById(R.id.recycler_view)
        habitsRecyclerView?.adapter = habitsRecyclerAdapter
        setTheme()
        initTargets()
    }

    fun setTheme() {
        // With no accent colour the arrows keep their layout tint.
        val accentColor = KIOThemeManager.shared.accentColor() ?: return
        requireView().findViewById<ImageView>(R.id.prev_date_image_view).imageTintList = ColorStateList.valueOf(accentColor)
        requireView().findViewById<ImageView>(R.id.next_date_image_view).imageTintList = ColorStateList.valueOf(accentColor)
    }

    fun initTargets() {
        // Step the selected date back or forward by one week
        requireView().findViewById<CardView>(R.id.prev_date_button).setOnClickListener {
            viewModel?.selectedDate?.let {
                // DateTime is immutable, so a new value is assigned, which re-fires the
                // selectedDate observer; for example, stepping back from a Wednesday fetches the
                // week of the Wednesday seven days earlier.
                it.value = it.value?.minusWeeks(1)
            }
        }
        requireView().findViewById<CardView>(R.id.next_date_button).setOnClickListener {
            viewModel?.selectedDate?.let {
                it.value = it.value?.plusWeeks(1)
            }
        }
    }
}
