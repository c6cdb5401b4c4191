/*
 * Shows the screen that finishes a workout log: the user sets its duration and difficulty, then
 * the log is submitted as new or saved as an edit through ApiClient. onViewCreated decodes the
 * plan and workout from JSON arguments, then styles the buttons, wires the difficulty slider,
 * fills in the duration and slider, and attaches the click handlers. timeMinutes, pickerHours and
 * pickerMins are shared state: setTotalTime fills all three, the duration picker replaces
 * timeMinutes, and callApi copies timeMinutes and the slider position into currentWorkout before
 * it builds a multipart request. The static LogWorkoutFragment.isEditMode chooses between the edit
 * and submit paths, and a successful edit sets it back to false.
 */
package com.valterel.kahunas.logWorkout.completeWorkout

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.LogWorkoutFragment
import com.valterel.kahunas.logWorkout.LogWorkoutViewModel
import com.valterel.kahunas.logWorkout.stopwatch.StopwatchServiceUtils
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.DurationPickerDialog
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.localNotificaitons.LocalNotificationsHelper
import com.valterel.kahunas.supportingFiles.model.KIOWorkout
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import java.util.concurrent.TimeUnit
import okhttp3.RequestBody

class CompleteWorkoutFragment : Fragment() {
    /**
     * Decoded from the "currentworkout" argument in onViewCreated; callApi overwrites its
     * total_time and difficulty_level, then sends its logDict.
     */
    private var currentWorkout: KIOWorkout? = null
    /**
     * Decoded from the "fullplan" argument; only its title and uuid are used, as the title and
     * workout_form_uuid request fields.
     */
    private var fullPlan: KIOWorkoutPlan? = null
    /**
     * Workout duration in minutes, sent by callApi as total_time. It stays 0 if neither branch of
     * setTotalTime sets it, for example in edit mode with a null total_time.
     */
    private var timeMinutes = 0L
    /**
     * Starting hours and minutes for the duration picker, split out of timeMinutes in
     * setTotalTime. The picker callback does not write them back, so a reopened picker starts from
     * the values set in setTotalTime.
     */
    private var pickerHours = 0
    private var pickerMins = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_complete_workout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both titles are fixed strings, set the same way in new and edit mode.
        val titleTextView = requireView().findViewById<TextView>(R.id.title_text_view)
        titleTextView.text = getString(R.string.workout_completed)

        val secondaryTitleTextView = requireView().findViewById<TextView>(R.id.secondary_title_text_view)
        secondaryTitleTextView.text = getString(R.string.check_your_results_here)

        // requireArguments throws if the fragment was created without arguments. Gson returns null
        // for a null JSON string, which leaves the field null, so later ?. calls on it do nothing.
        val planJson = requireArguments().getString("fullplan")
        fullPlan = Gson().fromJson(planJson, KIOWorkoutPlan::class.java)

        val workoutJson = requireArguments().getString("currentworkout")
        currentWorkout = Gson().fromJson(workoutJson, KIOWorkout::class.java)

        // setTotalTime and initTargets look views up through requireView, so they must run here,
        // after the view exists and the arguments are decoded.
        setTheme()
        initSlider()
        setTotalTime()
        initTargets()
    }

    private fun setTheme()
    {
        // accentColor can be null, and then all three buttons keep their layout colours.
        KIOThemeManager.shared.accentColor()?.let { color ->
            val backButton = view?.findViewById<ImageButton>(R.id.back_button)
            backButton?.imageTintList = ColorStateList.valueOf(color)

            val finishButton = view?.findViewById<MaterialButton>(R.id.complete_workout_finish)
            finishButton?.setBackgroundColor(color)

            // complete_workout_cancel gets both the accent text colour and a 10 % alpha tint of it:
            // 255 * 0.1 = 25.
            val cancelButton = view?.findViewById<MaterialButton>(R.id.complete_workout_cancel)
            cancelButton?.setTextColor(color)
            cancelButton?.backgroundTintList = ColorStateList.valueOf(ColorUtils.setAlphaComponent(color, (255 * 0.1).toInt()))

        }
    }

    private fun initSlider()
    {
        val indicatorSeekBar = requireView().findViewById<IndicatorSeekBar>(R.id.workout_difficulty_emoji_slider)
        // The listener only swaps the thumb image; the difficulty value is read from the slider's
        // progress when callApi runs.
        indicatorSeekBar?.setOnSeekChangeListener(object : OnSeekChangeListener
        {
            override fun onSeeking(seekParams: SeekParams?) {
                // Progress 1 to 5 picks emoji_1 to emoji_5, so position 3 shows emoji_3. Any other
                // value, including null params, leaves the thumb as it is, as does a drawable that
                // fails to load.
                when(seekParams?.progress)
                {
                    1 -> {
                        val emoji1 = AppCompatResources.getDrawable(requireContext(), R.drawable.emoji_1)
                        if (emoji1 != null)
                        {
                            // The slider is looked up again through requireView, which throws if
                            // the fragment's view has already been destroyed.
                            val indicatorSeekBar = requireView().findViewById<IndicatorSeekBar>(R.id.workout_difficulty_emoji_slider)
                            indicatorSeekBar?.setThumbDrawable(emoji1)
                        }
                    }

                    2 -> {
                        val emoji2 = AppCompatResources.getDrawable(requireContext(), R.drawable.emoji_2)
                        if (emoji2 != null)
                        {
                            val indicatorSeekBar = requireView().findViewById<IndicatorSeekBar>(R.id.workout_difficulty_emoji_slider)
                            indicatorSeekBar?.setThumbDrawable(emoji2)
                        }
                    }

                    3 -> {
                        val emoji3 = AppCompatResources.getDrawable(requireContext(), R.drawable.emoji_3)
                        if (emoji3 != null)
                        {
                            val indicatorSeekBar = requireView().findViewById<IndicatorSeekBar>(R.id.workout_difficulty_emoji_slider)
                            indicatorSeekBar?.setThumbDrawable(emoji3)
                        }
                    }

                    4 -> {
                        val emoji4 = AppCompatResources.getDrawable(requireContext(), R.drawable.emoji_4)
                        if (emoji4 != null)
                        {
                            val indicatorSeekBar = requireView().findViewById<IndicatorSeekBar>(R.id.workout_difficulty_emoji_slider)
                            indicatorSeekBar?.setThumbDrawable(emoji4)
                        }
                    }

                    5 -> {
                        val emoji5 = AppCompatResources.getDrawable(requireContext(), R.drawable.emoji_5)
                        if (emoji5 != null)
                        {
                            val indicatorSeekBar = requireView().findViewById<IndicatorSeekBar>(R.id.workout_difficulty_emoji_slider)
                            indicatorSeekBar?.setThumbDrawable(emoji5)
                        }
                    }
                }
            }

            // These two overrides are required by OnSeekChangeListener; nothing happens when a
            // touch starts or ends.
            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {

            }

        })

    }

    private fun setTotalTime()
    {
        // New log: the slider starts at position 1, which callApi sends as difficulty "0". The
        // duration comes from the "timemillis" argument, and Bundle.getLong returns 0 when that
        // key is missing.
        if(!LogWorkoutFragment.isEditMode)
        {
            val indicatorSeekBar = requireView().findViewById<IndicatorSeekBar>(R.id.workout_difficulty_emoji_slider)
            indicatorSeekBar?.setProgress(1f)
            this.timeMinutes = requireArguments().getLong("timemillis")
            // timeMinutes is passed as both arguments.
            val hourMinsArr = Extensions.getHoursAndMins(timeMinutes, timeMinutes)
            // Entry 0 is read as hours, entry 1 as minutes and entry 2 as the label text. Any
            // other size leaves the picker values at 0 and the label at its layout text, while
            // timeMinutes keeps its value.
            if(hourMinsArr.size == 3)
            {
                pickerHours = hourMinsArr[0].toInt()
                pickerMins = hourMinsArr[1].toInt()
                requireView().findViewById<TextView>(R.id.workout_time_time).text = hourMinsArr[2]
            }
        }
        else
        {
            // Edit mode: total_time is a string, and toLong throws NumberFormatException if it is
            // not a whole number. When it is null, timeMinutes stays 0.
            this.currentWorkout?.total_time?.let {
                timeMinutes = it.toLong()
                val hourMinsArr = Extensions.getHoursAndMins(timeMinutes, timeMinutes)
                if(hourMinsArr.size == 3)
                {
                    pickerHours = hourMinsArr[0].toInt()
                    pickerMins = hourMinsArr[1].toInt()
                    requireView().findViewById<TextView>(R.id.workout_time_time).text = hourMinsArr[2]
                }
            }

            // Example: a stored "2" puts the slider at 3. A non-numeric string makes toFloat
            // throw, and a null level leaves the slider at its layout default.
            this.currentWorkout?.difficulty_level?.let {
                val indicatorSeekBar = requireView().findViewById<IndicatorSeekBar>(R.id.workout_difficulty_emoji_slider)
                // The stored level is 0-based, the slider's positions 1-based.
                indicatorSeekBar?.setProgress(it.toFloat() + 1)
            }
        }
    }

    private fun initTargets()
    {
        // Back and discard do the same thing: they pop one entry off the top nav controller and
        // save nothing. Both do nothing if no activity can be resolved from the context.
        val backButton = requireView().findViewById<ImageButton>(R.id.back_button)
        backButton?.setOnClickListener {
            context?.let {
                val activity = Extensions.getActivity(it)
                activity?.let {
                    val navController = Extensions.topNavController(it)
                    navController?.popBackStack()
                }
            }
        }

        // The only path that sends anything to the server.
        val saveBtn = requireView().findViewById<MaterialButton>(R.id.complete_workout_finish)
        saveBtn?.setOnClickListener {
            callApi()
        }

        val discardBtn = requireView().findViewById<MaterialButton>(R.id.complete_workout_cancel)
        discardBtn?.setOnClickListener {
            context?.let {
                val activity = Extensions.getActivity(it)
                activity?.let {
                    val navController = Extensions.topNavController(it)
                    navController?.popBackStack()
                }
            }
        }

        // Tapping the time row opens the duration picker, seeded with pickerHours and pickerMins.
        val timePickerContainer = requireView().findViewById<ConstraintLayout>(R.id.workout_time_picker_container)
        timePickerContainer?.setOnClickListener {
            showTimerPicker()
        }
    }

    private fun callApi() {
        // The bar is shown before the request, and each of the four callbacks hides it again.
        val progressBar = requireView().findViewById<ProgressBar>(R.id.complete_workout_progress_bar)
        progressBar?.visibility = View.VISIBLE

        // Whatever timeMinutes currently holds is sent as total_time, including the duration
        // picker's value if it was used.
        currentWorkout?.total_time = timeMinutes.toString()
        val indicatorSeekBar = requireView().findViewById<IndicatorSeekBar>(R.id.workout_difficulty_emoji_slider)
        // slider positions start at 1, the stored level at 0
        currentWorkout?.difficulty_level = ((indicatorSeekBar?.progress ?: 1) - 1).toString()
        // With a null logDict no request is made and neither callback runs.
        currentWorkout?.logDict?.let { workoutData ->
            val hashMap = HashMap<String, RequestBody>()
            // logDict is wrapped in a one-element array, so workout_data is a JSON array holding a
            // single object.
            val dataArr = arrayOf<Any>(workoutData)
            val jsonString = Gson().toJson(dataArr)
            hashMap["title"] = ApiClient.toRequestBody(fullPlan?.title)
            hashMap["workout_form_uuid"] = ApiClient.toRequestBody(fullPlan?.uuid)
            hashMap["workout_data"] = ApiClient.toRequestBody(jsonString)
            // An edit also sends workout_log_id (the workout's uuid) and the "date" argument, then
            // goes to editWorkoutLog instead of submitWorkoutLog.
            if(LogWorkoutFragment.isEditMode) {
                hashMap["workout_log_id"] = ApiClient.toRequestBody(currentWorkout?.uuid)
                hashMap["date"] = ApiClient.toRequestBody(requireArguments().getString("date"))
                ApiClient.editWorkoutLog(hashMap, object : ApiHelper.ApiRequestCallback {
                    override fun onResponse(response: ApiResponse?) {
                        // The view is looked up again inside the callback because it runs after
                        // the request returns, when the user may have left and the view and
                        // activity be gone.
                        val progressBar = view?.findViewById<ProgressBar>(R.id.complete_workout_progress_bar)
                        progressBar?.visibility = View.GONE
                        // After a successful edit, cached log screen state is cleared and edit
                        // mode is switched off, so the next log made from the plan is submitted as
                        // new.
                        LogWorkoutViewModel.clearScreenCache()
                        LogWorkoutFragment.isEditMode = false

                        // The alert is only shown while the fragment is still attached to an
                        // activity. Dismissing it pops back to workoutLogbookFragment and keeps
                        // that screen, because inclusive is false.
                        activity?.let { Extensions.showAlert(it, "", "Workout saved successfully", "Ok", { dialog, _ ->
                            dialog.dismiss()
                            context?.let {
                                val activity = Extensions.getActivity(it)
                                activity?.let {
                                    val navController = Extensions.topNavController(it)
                                    navController?.popBackStack(R.id.workoutLogbookFragment, false)
                                }
                            }
                        }) }
                    }

                    // On failure, edit mode and the cache are left untouched, so pressing finish
                    // again retries the same edit.
                    override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                        val progressBar = view?.findViewById<ProgressBar>(R.id.complete_workout_progress_bar)
                        progressBar?.visibility = View.GONE
                        activity?.let { Extensions.showFailureMessage(it, message) }
                    }
                })
            }
            else
            {
                // New log: on success the saved timer value, the stopwatch service and the
                // scheduled log notification are all cleaned up.
                ApiClient.submitWorkoutLog(hashMap, object : ApiHelper.ApiRequestCallback
                {
                    override fun onResponse(response: ApiResponse?)
                    {
                        val progressBar = view?.findViewById<ProgressBar>(R.id.complete_workout_progress_bar)
                        progressBar?.visibility = View.GONE

                        // Clearing the saved timer value and the screen cache runs 500 ms after
                        // this callback. The service stop and the alert below run at once.
                        Handler().postDelayed({
                            DataManager.shared.clearLogWorkoutTimerValue()
                            LogWorkoutViewModel.clearScreenCache()

                        }, 500)

                        // This uses DataManager.applicationContext, not the fragment's context, so
                        // it still runs when the fragment has been detached.
                        StopwatchServiceUtils(DataManager.applicationContext).stopTimerService()

                        val localNotificationsHelper = LocalNotificationsHelper()
                        // The id of the scheduled notification being cancelled; it has to match the
                        // id used when that notification was scheduled.
                        context?.let { Extensions.getActivity(it) }?.let { localNotificationsHelper.removeScheduledNotification(it, LocalNotificationsHelper.LogWorkoutNotificationId) }

                        // The activity resolved here is reused in the dismiss handler to pop back
                        // to viewPlanContainerFragment, which stays on the stack.
                        context?.let { Extensions.getActivity(it) }?.let { activity ->
                            Extensions.showAlert(activity, "", "Workout saved successfully", "Ok", { dialog, _ ->
                                dialog.dismiss()
                                val navController = Extensions.topNavController(activity)
                                navController?.popBackStack(R.id.viewPlanContainerFragment, false)
                            })
                        }

                    }

                    // The failure path keeps the duration, difficulty and timer state, so the user
                    // can retry from this screen.
                    override fun onFailure(code: Int?, message: String?, response: ApiResponse?)
                    {
                        val progressBar = view?.findViewById<ProgressBar>(R.id.complete_workout_progress_bar)
                        progressBar?.visibility = View.GONE
                        context?.let {
                            val activity = Extensions.getActivity(it)
                            activity?.let {
                                Extensions.showFailureMessage(it, message)
                            }
                        }

                    }
                })
            }
        }
    }

    private fun showTimerPicker()
    {
        val callback: DurationPickerDialog.DurationPickerCallback = object : DurationPickerDialog.DurationPickerCallback {
            // Called with the hours and minutes the user picked; the result replaces the duration
            // that was loaded or picked before.
            override fun onDurationSelected(hours: Int, mins: Int)
            {
                // The picker result is stored in minutes: 1 h 30 min gives 60 + 30 = 90, the unit
                // of the "timemillis" argument and of total_time as well.
                timeMinutes = TimeUnit.HOURS.toMinutes(hours.toLong())
                timeMinutes += TimeUnit.MINUTES.toMinutes(mins.toLong())
                // Unlike setTotalTime, this has no size check, so getHoursAndMins must return at
                // least three entries here or indexing throws.
                val hourMinsArr = Extensions.getHoursAndMins(timeMinutes, timeMinutes)
                requireView().findViewById<TextView>(R.id.workout_time_time).text = hourMinsArr[2]
            }
        }

        // The dialog opens with pickerHours and pickerMins, not with a duration picked earlier in
        // this session.
        DurationPickerDialog(requireContext(), pickerHours, pickerMins, callback).show()

    }
}
