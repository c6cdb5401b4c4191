/*
 * Shows the header from the passed log at once, then fetches the full log by uuid or id for the
 * given user. It fills time, volume, difficulty and the exercise list from the response, which
 * becomes workout. The edit menu turns that fetched log into a KIOWorkout through workoutToEdit
 * and hands it to LogWorkoutViewModel with a plan built from the log's form uuid and title. The
 * binding lives from onCreateView to onDestroyView, and show returns early when a response arrives
 * after that.
 */
package com.valterel.kahunas.workout.logbook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valterel.kahunas.R
import com.valterel.kahunas.databinding.LoggedWorkoutFragmentBinding
import com.valterel.kahunas.logWorkout.LogWorkoutViewModel
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.model.KIOLoggedExercise
import com.valterel.kahunas.supportingFiles.model.KIOLoggedWorkout
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.KIOWorkout
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson
import java.text.DecimalFormat

/**
 * One logged workout (arguments "workout": a KIOLoggedWorkout as JSON, known by uuid or id; "user":
 * its client as JSON, or "null" for the signed-in user): time, volume, difficulty and the sets of
 * each exercise. The client who logged it can edit it from the menu.
 */
class LoggedWorkoutFragment : Fragment() {

    companion object {
        /**
         * Index i pairs with EMOJIS[i]; both have five entries, so any level from 0 to 4 finds a
         * label and an image.
         */
        val DIFFICULTY_LABELS = listOf("Very easy", "Easy", "Moderate", "Hard", "Very hard")
        private val EMOJIS = listOf(R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3, R.drawable.emoji_4, R.drawable.emoji_5)

        /**
         * The log as a workout for the log screen to edit: its uuid, day, date, time, difficulty and
         * each exercise (and superset) with its logged sets, all completed so they are sent again.
         */
        fun workoutToEdit(log: KIOLoggedWorkout): KIOWorkout = KIOWorkout(
            uuid = log.uuid ?: log.id,
            name = log.name,
            created_date = log.created_date,
            exercises_list = ArrayList((log.workout_data ?: arrayListOf()).map { exerciseToEdit(it) }),
            total_time = log.total_time,
            difficulty_level = log.difficulty_level
        )

        /**
         * Built from logged.getExercise(), then given the logged id, notes and sets.
         */
        private fun exerciseToEdit(logged: KIOLoggedExercise): KIOExercise = logged.getExercise().also { exercise ->
            exercise.id = logged.excId
            exercise.userNotes = logged.notes
            // Each set is a copy, so previous_sets keeps its own objects unchanged.
            exercise.logged_sets = ArrayList((exercise.previous_sets ?: arrayListOf()).map { it.copy(isMarkedComplete = true) })
            // Sub exercises convert recursively; a null list stays null rather than empty.
            exercise.sub_exercise = logged.sub_exercise?.let { subs -> ArrayList(subs.map { exerciseToEdit(it) }) }
        }
    }

    private var binding: LoggedWorkoutFragmentBinding? = null
    /**
     * Made with the fragment, not its view, so it survives view rebuilds and is only reattached in
     * onViewCreated.
     */
    private val adapter = LoggedExercisesAdapter()
    /**
     * Null when the argument is missing or is "null"; the request then goes without a user uuid.
     */
    private var user: KIOUser? = null

    /** The log as the server last sent it. */
    var workout: KIOLoggedWorkout? = null
        /**
         * Set only by load's response; editWorkout does nothing while it is null.
         */
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LoggedWorkoutFragmentBinding.inflate(inflater, container, false)
        // Not null here, having just been assigned.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Used only for the first header and the id until the full log arrives.
        val given = Gson().fromJson(arguments?.getString("workout"), KIOLoggedWorkout::class.java)
        user = Gson().fromJson(arguments?.getString("user"), KIOUser::class.java)
        view.findViewById<TextView>(R.id.title_text_view).text = given?.name ?: given?.title ?: ""
        view.findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            context?.let { Extensions.getActivity(it) }?.let { Extensions.topNavController(it).popBackStack() }
        }
        binding?.recyclerView?.adapter = adapter
        binding?.difficultyLevelContainer?.visibility = View.GONE

        // Only the client's own log can be edited (a coach reads it).
        val menu = view.findViewById<ImageView>(R.id.dot_menu)
        menu.visibility = if (DataManager.shared.currentUser?.isClient == true) View.VISIBLE else View.GONE
        menu.setOnClickListener {
            val popupMenu = PopupMenu(requireContext(), menu)
            popupMenu.menu.add(Menu.NONE, 1, 1, "Edit")
            popupMenu.setOnMenuItemClickListener { item ->
                if (item.itemId == 1) editWorkout()
                true
            }
            popupMenu.show()
        }

        // A log with neither uuid nor id is requested with an empty id.
        load(given?.uuid ?: given?.id ?: "")
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun load(logId: String) {
        ApiClient.viewWorkoutLog(logId, user?.uuid, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                try {
                    // A parse failure is printed and leaves workout as it was, so nothing new is
                    // shown.
                    workout = Gson().fromJson(response?.data, KIOLoggedWorkout::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                workout?.let { show(it) }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                activity?.let { Extensions.showFailureMessage(it, message) }
            }
        })
    }

    private fun show(log: KIOLoggedWorkout) {
        // The response can arrive after onDestroyView cleared the binding; then nothing is drawn.
        val binding = binding ?: return
        binding.root.findViewById<TextView>(R.id.title_text_view).text = log.name ?: log.title ?: ""
        binding.root.findViewById<TextView>(R.id.secondary_title_text_view).text =
            listOfNotNull(log.title.takeIf { log.name != null }, LogbookEntriesAdapter.dateText(log.created_date)).joinToString(" · ")
        // A non-numeric or negative total_time shows "-".
        binding.totalTimeText.text = log.total_time?.toLongOrNull()?.takeIf { it >= 0 }?.let { Extensions.getHoursAndMins(it, it)[2] } ?: "-"
        // The unit of the first logged set, else the user's default, e.g. sets logged in "lb"
        // label the total in "lb".
        val unit = log.workout_data?.flatMap { it.workout_data ?: arrayListOf() }?.firstOrNull()?.weight_unit ?: DataManager.shared.weightUnit
        binding.totalVolumeText.text = "${DecimalFormat("#0.##").format(log.getTotalVolume())} $unit"
        // The stored level is 0-based; the five emojis are those of the complete-workout slider.
        val level = log.difficulty_level?.toIntOrNull()?.takeIf { it in EMOJIS.indices }
        binding.difficultyLevelContainer.visibility = if (level == null) View.GONE else View.VISIBLE
        level?.let {
            binding.difficultyLevelImage.setImageResource(EMOJIS[it])
            binding.difficultyLevelText.text = DIFFICULTY_LABELS[it]
        }
        // The adapter flattens supersets after their top exercise.
        adapter.updateItems(log.workout_data)
    }

    /** Opens the log screen on this log in edit mode; completing it saves with editWorkoutLog. */
    private fun editWorkout() {
        // Does nothing until load has filled workout.
        val log = workout ?: return
        LogWorkoutViewModel.editWorkout(workoutToEdit(log), KIOWorkoutPlan(uuid = log.workout_form_uuid, title = log.title),
            context?.let { Extensions.getActivity(it) })
    }
}
