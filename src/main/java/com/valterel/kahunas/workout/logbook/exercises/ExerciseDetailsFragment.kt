/*
 * Shows one exercise's logged sessions for a client. The term segment sets how many months back
 * the API is asked for; the reply fills history, and show passes history to the list adapter and
 * the chart. The type segment only switches the chart between the best set's weight and its reps,
 * redrawing from the history already loaded without a new request. The binding lives from
 * onCreateView to onDestroyView; show and drawChart return early without it, so a late reply only
 * updates history.
 */
package com.valterel.kahunas.workout.logbook.exercises

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valterel.kahunas.R
import com.valterel.kahunas.databinding.ExerciseDetailsFragmentBinding
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.model.KIOLoggedExerciseResponseItem
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.gson.Gson

/**
 * A client's history of one exercise (arguments "user" and "exercise", both JSON): each session's
 * sets and best set over the chosen term, and a chart of the best set's weight or reps.
 */
class ExerciseDetailsFragment : Fragment() {

    companion object {
        /** The months of each term segment (1M, 3M, 6M, 1Y, All); 0 is all. */
        val TERM_MONTHS = listOf(1, 3, 6, 12, 0)

        /** The chart's points, oldest first: the best set's weight, or its reps. */
        fun chartEntries(history: List<KIOLoggedExerciseResponseItem>, reps: Boolean): List<Entry> =
            history.sortedBy { it.date ?: "" }.mapIndexed { index, item ->
                Entry(index.toFloat(), if (reps) (item.reps ?: 0).toFloat() else item.weight ?: 0f, item)
            }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. Callbacks read it with a null check, since
     * a reply can arrive after the view is gone.
     */
    private var binding: ExerciseDetailsFragmentBinding? = null
    private val adapter = ExerciseHistoryAdapter()
    private var user: KIOUser? = null
    private var exercise: KIOExercise? = null
    /**
     * Starts on the last segment, whose 0 months means all history.
     */
    private var termIndex = TERM_MONTHS.lastIndex
    /**
     * False charts weight and true charts reps, matching type segment index 1.
     */
    private var showReps = false

    /** The sessions of the chosen term, newest first. */
    var history: List<KIOLoggedExerciseResponseItem> = listOf()
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ExerciseDetailsFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Not null here, because onCreateView has just set it.
        val binding = binding!!
        user = Gson().fromJson(arguments?.getString("user"), KIOUser::class.java)
        exercise = Gson().fromJson(arguments?.getString("exercise"), KIOExercise::class.java)
        // The exercises field is preferred over name, and load sends the same pair as the
        // exercise's name.
        view.findViewById<TextView>(R.id.title_text_view).text = exercise?.exercises ?: exercise?.name ?: ""
        // The client's name is shown only when viewing someone other than the signed-in user.
        if (user?.uuid != null && user?.uuid != DataManager.shared.currentUser?.uuid) {
            view.findViewById<TextView>(R.id.secondary_title_text_view).text = user?.name ?: ""
        }
        view.findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            context?.let { Extensions.getActivity(it) }?.let { Extensions.topNavController(it).popBackStack() }
        }
        binding.recyclerView.adapter = adapter
        binding.lineChart.description.isEnabled = false
        binding.lineChart.legend.isEnabled = false

        // The segments are set from the fields before their callbacks are attached, so a recreated
        // view keeps the chosen type and term.
        binding.typeSelectionGroup.setSelectedIndex(if (showReps) 1 else 0)
        binding.typeSelectionGroup.setOnSelectedOptionChangeCallback {
            showReps = it == 1
            // Only redraws, because each loaded session already holds both weight and reps.
            drawChart()
        }
        binding.termSelectionGroup.setSelectedIndex(termIndex)
        binding.termSelectionGroup.setOnSelectedOptionChangeCallback {
            termIndex = it
            // A different term needs a new request.
            load()
        }
        load()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun load() {
        // The exercise is identified by uuid, else id, and by name. The months come from
        // TERM_MONTHS: for example, termIndex 1 asks for 3 months, and the last index sends 0 for
        // all.
        ApiClient.exerciseHistory(user?.uuid, exercise?.uuid ?: exercise?.id, exercise?.exercises ?: exercise?.name,
            TERM_MONTHS[termIndex], object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    // A missing or malformed array gives an empty history rather than a failure.
                    history = try {
                        Gson().fromJson(response?.data?.asJsonArray, Array<KIOLoggedExerciseResponseItem>::class.java).toList()
                    } catch (e: Exception) {
                        listOf()
                    }
                    show()
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    // No session in the term is an empty history, not an error.
                    if ((message ?: "").contains("found", ignoreCase = true)) {
                        history = listOf()
                        show()
                    } else {
                        // Other failures show a message and leave the previous history and views
                        // unchanged.
                        activity?.let { Extensions.showFailureMessage(it, message) }
                    }
                }
            })
    }

    private fun show() {
        val binding = binding ?: return
        // For example, 4 sessions give the title "Sessions (4)"; the column titles are hidden when
        // there are none.
        binding.setsTitle.text = if (history.isEmpty()) "No sessions logged" else "Sessions (${history.size})"
        binding.titlesView.visibility = if (history.isEmpty()) View.GONE else View.VISIBLE
        adapter.updateItems(history)
        drawChart()
    }

    private fun drawChart() {
        val chart = binding?.lineChart ?: return
        // chartEntries sorts by date, and x is the position after sorting, not the date. For
        // example, three sessions sit at x 0, 1 and 2, evenly spaced whatever the gaps between
        // them.
        val entries = chartEntries(history, showReps)
        if (entries.isEmpty()) {
            // With no sessions, the chart's values are cleared rather than given an empty data
            // set.
            chart.clearValues()
        } else {
            val dataSet = LineDataSet(entries, if (showReps) "Reps" else "Weight")
            // The line takes the theme's accent color when one is set, and otherwise the library's
            // default.
            KIOThemeManager.shared.accentColor()?.let { dataSet.color = it }
            chart.data = LineData(arrayListOf<ILineDataSet>(dataSet))
        }
        // Runs after either branch, so the chart picks up the new or cleared data.
        chart.notifyDataSetChanged()
    }
}
