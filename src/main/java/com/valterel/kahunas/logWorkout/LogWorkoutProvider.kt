/*
 * Runs the log-workout screen. Construction builds a presenter from the fragment, pushes the view
 * model's current workout into it, fetches data from the previous session, attaches click handlers
 * and restores the stopwatch and rest-countdown state. Results from the add, swap and reorder
 * screens come back through the current back-stack entry's saved state; each observer applies its
 * result to the current workout, saves through the view model and re-renders through the
 * presenter. Timer ticks arrive as local broadcasts, but the constructor only creates the
 * receivers, so the fragment must call the register and unregister methods itself. The fragment's
 * view and view lifecycle must already exist, because construction calls requireView and observes
 * with viewLifecycleOwner.
 */
package com.valterel.kahunas.logWorkout

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.logWorkout.addExercise.ExerciseChangeResult
import com.valterel.kahunas.logWorkout.restTimer.RestTimerDialog
import com.valterel.kahunas.logWorkout.stopwatch.StopwatchService
import com.valterel.kahunas.logWorkout.stopwatch.StopwatchServiceUtils
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.localNotificaitons.LocalNotificationsHelper
import com.valterel.kahunas.supportingFiles.logWorkout.Constants
import com.valterel.kahunas.supportingFiles.logWorkout.LogWorkoutBroadcastReceiver
import com.valterel.kahunas.supportingFiles.logWorkout.LogWorkoutCountdownBroadcastReceiver
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.model.KIOLoggedExercise
import com.valterel.kahunas.supportingFiles.model.KIOLoggedWorkout
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Holds the fragment and view model and routes user actions, navigation results, API responses and
 * timer broadcasts into the view model's current workout and the presenter's views.
 */
class LogWorkoutProvider(
    var controller: LogWorkoutFragment,
    var viewModel: LogWorkoutViewModel?
){
    /**
     * Set in initTimerService; until then the register and unregister methods do nothing because
     * of the null-safe calls.
     */
    var localBroadcastManager: LocalBroadcastManager? = null
    /**
     * Created in initTimerService; the header and rest-timer buttons reach the stopwatch and
     * countdown service only through this object.
     */
    private var stopwatchServiceUtils: StopwatchServiceUtils? = null
    /**
     * The selected date and time parts are filled from created_date in edit mode and updated by
     * the pickers. The month is kept 1-based, as Joda uses, not 0-based as DatePickerDialog uses.
     */
    private var selectedYear: Int? = null
    private var selectedMonth: Int? = null
    private var selectedDay: Int? = null
    private var selectedHour: Int? = null
    private var selectedMin: Int? = null
    /**
     * Both picker dialogs stay null outside edit mode, so taps on the date and time fields then
     * show nothing.
     */
    private var datePickerDialog: DatePickerDialog? = null
    private var timePickerDialog: TimePickerDialog? = null
    private var presenter: LogWorkoutPresenter? = null
    private var logWorkoutBroadcastReceiver: LogWorkoutBroadcastReceiver? = null
    private var logWorkoutCountdownBroadcastReceiver: LogWorkoutCountdownBroadcastReceiver? = null
    /**
     * Last elapsed time from a stopwatch broadcast, in milliseconds; completeWorkout converts it
     * to whole minutes.
     */
    private var workoutTimerMillis: Long = 0
    private var localNotificationsHelper: LocalNotificationsHelper? = null

    /**
     * The presenter is created first because initTargets attaches listeners to its views and every
     * later step renders through it. loadPrevData only starts asynchronous requests, so its
     * results arrive after the rest of the setup.
     */
    init {
        instance = this
        presenter = LogWorkoutPresenter(controller)
        presenter?.setWorkoutData(viewModel?.currentWorkout?.value)
        loadPrevData()
        initTargets()
        initLocalNotification()
        initTimerService()
        initRestTimer()
        val currentBackStackItem = controller.findNavController().currentBackStackEntry
        val savedStateHandle = currentBackStackItem?.savedStateHandle
        // Removing the key as soon as a value arrives keeps the same add result from being handled
        // a second time.
        savedStateHandle?.getLiveData<String>(RESULT_FROM_ADD_EXERCISE)?.observe(controller.viewLifecycleOwner) {
            savedStateHandle.remove<String>(RESULT_FROM_ADD_EXERCISE)
            val updatedExerciseResult: ExerciseChangeResult
            try {
                // A malformed JSON string throws here; the catch below then leaves the workout
                // unchanged.
                updatedExerciseResult = Gson().fromJson(it, ExerciseChangeResult::class.java)
                val newWorkout = viewModel?.currentWorkout?.value
                if (newWorkout?.exercises_list == null){
                    newWorkout?.exercises_list = ArrayList()
                }
                // A valid topPosition nests the exercise under that existing exercise; otherwise
                // it is appended. With 3 exercises, topPosition 1 adds a sub-exercise to item 1,
                // while null, -1 or 3 append a fourth top-level exercise.
                if (updatedExerciseResult.topPosition != null && updatedExerciseResult.topPosition != -1 && (newWorkout?.exercises_list?.size?:0) > (updatedExerciseResult.topPosition?:0)){
                    updatedExerciseResult.exercise?.let { exercise ->
                        newWorkout?.exercises_list?.get(updatedExerciseResult.topPosition!!)?.addSubExercise(exercise)
                    }
                } else{
                    updatedExerciseResult.exercise?.let { exercise ->
                        newWorkout?.exercises_list?.add(exercise)
                    }
                }
                // Assigning the value back to the LiveData notifies its observers even though the
                // object was changed in place.
                viewModel?.currentWorkout?.value = newWorkout
                viewModel?.saveData()
                presenter?.setWorkoutData(viewModel?.currentWorkout?.value)

            }catch (e: Exception){
                e.printStackTrace()
            }

        }
        // Swap result: topPosition picks the top-level exercise, defaulting to 0. Position is
        // shifted down by one, so a missing position becomes index 0 and position 3 becomes index
        // 2, before replaceExercise runs.
        savedStateHandle?.getLiveData<String>(RESULT_FROM_SWAP_EXERCISE)?.observe(controller.viewLifecycleOwner) {
            savedStateHandle.remove<String>(RESULT_FROM_SWAP_EXERCISE)
            val updatedExerciseResult: ExerciseChangeResult
            try {
                updatedExerciseResult = Gson().fromJson(it, ExerciseChangeResult::class.java)
                val newWorkout = viewModel?.currentWorkout?.value
                if (newWorkout?.exercises_list == null){
                    newWorkout?.exercises_list = ArrayList()
                }
                updatedExerciseResult.exercise?.let { exercise ->
                    newWorkout?.replaceExercise(updatedExerciseResult.topPosition ?:0, (updatedExerciseResult.position ?: 1) - 1, exercise)
                }
                viewModel?.currentWorkout?.value = newWorkout
                viewModel?.saveData()
                presenter?.setWorkoutData(viewModel?.currentWorkout?.value)

            }catch (e: Exception){
                e.printStackTrace()
            }

        }
        // Reorder result arrives as a Pair of lists. Only the first list is used, and it replaces
        // exercises_list as a whole.
        savedStateHandle?.getLiveData<Pair<ArrayList<KIOExercise>, ArrayList<KIOExercise>>>(RESULT_FROM_REORDER_EXERCISES)?.observe(controller.viewLifecycleOwner) {
            savedStateHandle.remove<String>(RESULT_FROM_REORDER_EXERCISES)
            try {
                val newWorkout = viewModel?.currentWorkout?.value
                newWorkout?.exercises_list = it.first
                viewModel?.currentWorkout?.value = newWorkout
                viewModel?.saveData()
                presenter?.setWorkoutData(viewModel?.currentWorkout?.value)
            }catch (e: Exception){
                e.printStackTrace()
            }
        }

    }

    /**
     * Dialogs are built first so that the date and time click handlers below can show them.
     */
    private fun initTargets() {
        initDialogs()

        //for setting date and time
        presenter?.dateEditText?.setOnClickListener { datePickerDialog?.show() }
        presenter?.timeEditText?.setOnClickListener { timePickerDialog?.show() }


        //for headerview
        presenter?.headerBackButton?.setOnClickListener {
            controller.activity?.onBackPressed()
        }
        // Play and pause swap the two header buttons and resume or pause the stopwatch service, so
        // exactly one of the two buttons is visible after each tap.
        presenter?.headerPlayButton?.setOnClickListener {
            controller.requireView().findViewById<ImageButton>(R.id.log_workout_play_btn).visibility = View.GONE
            controller.requireView().findViewById<ImageButton>(R.id.log_workout_pause_btn).visibility = View.VISIBLE
            stopwatchServiceUtils?.resumeTimerService()
        }
        presenter?.headerPauseButton?.setOnClickListener {
            controller.requireView().findViewById<ImageButton>(R.id.log_workout_play_btn).visibility = View.VISIBLE
            controller.requireView().findViewById<ImageButton>(R.id.log_workout_pause_btn).visibility = View.GONE
            stopwatchServiceUtils?.pauseTimerService()
        }
        presenter?.headerMenuButton?.setOnClickListener {
            showRestTimerDialog()
        }
        // Leaves view-as-client mode: stops the stopwatch, clears the screen cache, ends client
        // viewing in DataManager and pops the top navigation controller.
        presenter?.headerViewAsClientButton?.setOnClickListener {
            stopwatchServiceUtils?.stopTimerService()
            LogWorkoutViewModel.clearScreenCache()
            DataManager.shared.stopViewAsClient()
            controller.context?.let { Extensions.getActivity(it) }?.let { Extensions.topNavController(it) }?.popBackStack()
        }

        //for adding exercise
        controller.requireView().findViewById<Button>(R.id.add_exercise_button).setOnClickListener {
            // Navigates on the top-level navigation controller found from the fragment's context.
            // The chosen exercise returns later through the RESULT_FROM_ADD_EXERCISE observer in
            // init.
            controller.context?.let { Extensions.getActivity(it) }?.let { Extensions.topNavController(it) }?.let { Extensions.navigateTo(it, R.id.addExerciseFragment) }
        }

        //for expandable exercise list
        presenter?.adapter?.deleteExercise = { position ->
            controller.activity?.let {
                Extensions.showAlert(
                    it,
                    "",
                    "Delete exercise?",
                    "Delete",
                    { dialog, _ ->
                        deleteExercise(position)
                        dialog.dismiss()
                    },
                    "Cancel",
                    { dialog, _ ->
                        dialog.dismiss()
                    })
            }

        }
        // Sends the whole current workout as JSON under the "workout" key. The new order returns
        // through the RESULT_FROM_REORDER_EXERCISES observer.
        presenter?.adapter?.reorderCallback = {
            val args = Bundle()
            val bundleData = Gson().toJson(viewModel?.currentWorkout?.value)
            args.putString("workout", bundleData)
            controller.context?.let { Extensions.getActivity(it) }?.let { Extensions.topNavController(it) }?.let { Extensions.navigateTo(it, R.id.reorderExercisesFragment, args) }
        }

        //for completing workout
        presenter?.completeButton?.setOnClickListener {
            completeWorkout()
        }

        //for rest timer
        presenter?.restTimerPauseButton?.setOnClickListener {
            presenter?.restTimerPauseButton?.visibility = View.GONE
            presenter?.restTimerPlayButton?.visibility = View.VISIBLE
            stopwatchServiceUtils?.pauseCountdownTimerService()
        }
        presenter?.restTimerPlayButton?.setOnClickListener {
            stopwatchServiceUtils?.resumeCountdownTimerService()
            presenter?.restTimerPauseButton?.visibility = View.VISIBLE
            presenter?.restTimerPlayButton?.visibility = View.GONE
        }
        presenter?.restTimerCloseButton?.setOnClickListener {
            stopwatchServiceUtils?.stopCountdownTimerService()
            presenter?.restTimerView?.visibility = View.GONE
        }

        //for edit mode
        if (LogWorkoutFragment.isEditMode){
            presenter?.dateView?.visibility = View.VISIBLE
            viewModel?.currentWorkout?.value?.created_date?.let {
                viewModel?.selectedDate = it
                presenter?.dateEditText?.setText(Extensions.changeExtendedToShortFormat(it, it))
            }
            viewModel?.currentWorkout?.value?.created_date?.let {
                viewModel?.selectedTime = it
                presenter?.timeEditText?.setText(Extensions.changeExtendedDateToTime(it, it))
            }
        }
    }

    /**
     * positions.first indexes exercises_list. A second value of 0 means the top-level exercise
     * itself, and n > 0 means sub_exercise[n - 1]; for example, (2, 3) removes sub_exercise[2] of
     * exercise 2.
     */
    private fun deleteExercise(positions: Pair<Int, Int>) {
        val newWorkout = viewModel?.currentWorkout?.value
        if (positions.second > 0){
            newWorkout?.exercises_list?.get(positions.first)?.sub_exercise?.removeAt(positions.second - 1)
        } else{
            // a parent with sub exercises is replaced by its first sub exercise
            if (newWorkout?.exercises_list?.get(positions.first)?.sub_exercise.isNullOrEmpty()) {
                newWorkout?.exercises_list?.removeAt(positions.first)
            } else {
                val subExercises = newWorkout?.exercises_list?.get(positions.first)?.sub_exercise
                // removeFirstOrNull shortens the list, so the promoted exercise gets the remaining
                // subs. For example, subs [A, B] make A the new top-level exercise with
                // sub_exercise [B].
                val newParentExercise = subExercises?.removeFirstOrNull()
                if (newParentExercise != null) {
                    newParentExercise.sub_exercise = subExercises
                    newWorkout.exercises_list?.set(positions.first, newParentExercise)
                }
            }
        }
        viewModel?.currentWorkout?.value = newWorkout
        saveWorkout()
        presenter?.setWorkoutData(viewModel?.currentWorkout?.value)
    }

    /**
     * Public so that other callers can persist the current workout through the view model.
     */
    fun saveWorkout(){
        viewModel?.saveData()
    }

    /**
     * Passes the plan and workout as JSON plus the selected date to the completion screen.
     */
    private fun completeWorkout() {
        val args = Bundle()
        args.putString("fullplan", Gson().toJson(viewModel?.currentPlan?.value))
        args.putString("currentworkout", Gson().toJson(viewModel?.currentWorkout?.value))
        args.putString("date", viewModel?.selectedDate)
        if (!LogWorkoutFragment.isEditMode)
            // The elapsed time is sent only outside edit mode and is truncated to whole minutes,
            // so 125000 ms becomes 2.
            args.putLong("timemillis", TimeUnit.MILLISECONDS.toMinutes(workoutTimerMillis))
        controller.context?.let { Extensions.getActivity(it) }?.let { Extensions.topNavController(it) }?.let { Extensions.navigateTo(it, R.id.completeWorkoutFragment, args, true) }

    }

    /**
     * Does nothing without a plan uuid. If the workout has exercises, history is fetched per
     * exercise using the workout name as the day name. Otherwise the whole previous workout is
     * fetched, and dayName is then always null.
     */
    private fun loadPrevData() {
        viewModel?.currentPlan?.value?.uuid?.let { planId ->
            val dayName = if (viewModel?.currentWorkout?.value?.exercises_list?.isNotEmpty() == true) {
                viewModel?.currentWorkout?.value?.name
            } else null
            if (viewModel?.currentWorkout?.value?.exercises_list?.isNotEmpty() == true) {
                loadPrevExercises(planId, dayName)
            } else {
                loadPrevWorkout(planId, dayName)
            }
        }
    }

    /**
     * Flattens top-level exercises and their subs in order: P with subs S1, S2 followed by Q gives
     * [P, S1, S2, Q]. Each one contributes its uuid, else its id, else an empty string.
     */
    private fun loadPrevExercises(planId: String, dayName: String?) {
        val exerciseIds = arrayListOf<String>()
        val allExercises = arrayListOf<KIOExercise>()
        viewModel?.currentWorkout?.value?.exercises_list?.forEach { exercise ->
            allExercises.add(exercise)
            if (exercise.sub_exercise?.isNotEmpty() == true){
                allExercises.addAll(exercise.sub_exercise?: arrayListOf())
            }
        }
        allExercises.forEach { exercise ->
            exerciseIds.add(exercise.uuid ?: exercise.id ?: "")
        }
        ApiClient.prevExercisesData(planId, dayName, exerciseIds, object: ApiHelper.ApiRequestCallback{
            override fun onResponse(response: ApiResponse?) {
                try {
                    // The response data must be a JSON array of logged exercises. Any parse error
                    // is caught below, and the previous data stays unchanged.
                    val dayExercises = arrayListOf<KIOLoggedExercise>(*Gson().fromJson(response?.data?.asJsonArray, Array<KIOLoggedExercise>::class.java))
                    // Wraps the exercises in a logged workout with only its exercise list set, so
                    // the presenter can read them as prevWorkoutData.
                    val prevLogData = KIOLoggedWorkout(null, null, null, null, null, null, null, dayExercises)
                    val loggedData = viewModel?.currentWorkout?.value
                    loggedData?.prevWorkoutData = prevLogData
                    presenter?.setWorkoutData(loggedData)
                } catch (e: Exception){
                    e.printStackTrace()
                }
            }

            // Failures are only logged; the screen keeps rendering without previous data.
            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                Log.d("API", message ?: "")
            }

        })
    }

    /**
     * Only the first workout returned is used. An empty array leaves prevWorkoutData untouched.
     */
    private fun loadPrevWorkout(planId: String, dayName: String?) {
        ApiClient.prevWorkoutData(planId, dayName, object: ApiHelper.ApiRequestCallback{
            override fun onResponse(response: ApiResponse?) {
                try {
                    val dayWorkouts = arrayListOf<KIOLoggedWorkout>(*Gson().fromJson(response?.data?.asJsonArray, Array<KIOLoggedWorkout>::class.java))
                    val prevWorkout = dayWorkouts.firstOrNull()
                    if (prevWorkout != null){
                        val loggedData = viewModel?.currentWorkout?.value
                        loggedData?.prevWorkoutData = prevWorkout
                        presenter?.setWorkoutData(loggedData)
                    }
                } catch (e: Exception){
                    e.printStackTrace()
                }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                Log.d("API", message ?: "")
            }

        })
    }


    /**
     * Outside edit mode this returns at once, so both dialogs stay null.
     */
    private fun initDialogs() {
        if (!LogWorkoutFragment.isEditMode){
            return
        }
        val calendar = Calendar.getInstance()
        val date: DateTime
        try {
            // created_date must match "yyyy-MM-dd HH:mm:ss". If parsing fails, the exception is
            // caught below and the dialogs and selected parts stay unset.
            date = DateTime.parse(viewModel?.currentWorkout?.value?.created_date, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"))
            calendar.time = date.toDate()
            selectedYear = date.year
            selectedMonth = date.monthOfYear
            selectedDay = date.dayOfMonth
            selectedHour = date.hourOfDay
            selectedMin = date.minuteOfHour
            initDatePickerDialog(date)
            initTimePickerDialog(date)
        } catch (e: Exception){
            e.printStackTrace()
        }

    }

    private fun initDatePickerDialog(dateTime: DateTime) {
        // The picker reports a 0-based month, hence the +1 here and the -1 when seeding it; March
        // is 3 in Joda and 2 in the picker.
        datePickerDialog = DatePickerDialog(controller.requireContext(), { _, year, monthOfYear, dayOfMonth ->
            selectedYear = year
            selectedMonth = monthOfYear + 1
            selectedDay = dayOfMonth
            // Rebuilds the full timestamp from the stored parts, so the hour and minute from edit
            // mode are kept when only the date changes. Only presenter.selectedDate is refreshed
            // here.
            var dateBuffer = DateTime(selectedYear!!, selectedMonth!!, selectedDay!!, selectedHour!!, selectedMin!!)
            var dateStr = dateBuffer.toString("yyyy-MM-dd HH:mm:ss")
            viewModel?.selectedDate = dateStr

            dateBuffer = DateTime(selectedYear!!, selectedMonth!!, selectedDay!!, selectedHour!!, selectedMin!!)
            dateStr = dateBuffer.toLocalTime().toString("HH:mm")
            viewModel?.selectedTime = dateStr
            presenter?.selectedDate = viewModel?.selectedDate
        }, dateTime.year, dateTime.monthOfYear - 1, dateTime.dayOfMonth)
    }

    /**
     * 24-hour picker. Like the date picker, it writes both selectedDate and selectedTime in the
     * view model from the combined parts, but refreshes only presenter.selectedTime.
     */
    private fun initTimePickerDialog(dateTime: DateTime) {
        timePickerDialog = TimePickerDialog(controller.requireContext(), TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            selectedHour = hourOfDay
            selectedMin = minute
            var dateBuffer = DateTime(selectedYear!!, selectedMonth!!, selectedDay!!, selectedHour!!, selectedMin!!)
            var dateStr = dateBuffer.toString("yyyy-MM-dd HH:mm:ss")
            viewModel?.selectedDate = dateStr

            dateBuffer = DateTime(selectedYear!!, selectedMonth!!, selectedDay!!, selectedHour!!, selectedMin!!)
            dateStr = dateBuffer.toLocalTime().toString("HH:mm")
            viewModel?.selectedTime = dateStr
            presenter?.selectedTime = viewModel?.selectedTime
        }, dateTime.hourOfDay, dateTime.minuteOfHour, true)
    }

    private fun initTimerService() {
        // The application context is used so the utilities are not tied to the fragment's
        // activity.
        stopwatchServiceUtils = StopwatchServiceUtils(controller.requireActivity().applicationContext)
        localBroadcastManager = LocalBroadcastManager.getInstance(controller.requireContext())

        //prepare broadcast receiver
        logWorkoutBroadcastReceiver = LogWorkoutBroadcastReceiver(object: LogWorkoutBroadcastReceiver.LogWorkoutBroadcastCallback{
            // Once the fragment's view is gone, view!! throws and the catch skips the update.
            // workoutTimerMillis is assigned after the text, so it is not updated in that case
            // either.
            override fun onGetTimeValue(time: String, mills: Long) {
                try {
                    controller.view!!.findViewById<TextView>(R.id.log_workout_timer_textview).text = time
                    workoutTimerMillis = mills
                } catch (e: NullPointerException){
                    e.printStackTrace()
                }

            }

        })
        logWorkoutCountdownBroadcastReceiver = LogWorkoutCountdownBroadcastReceiver(object: LogWorkoutCountdownBroadcastReceiver.LogWorkoutCountdownBroadcastCallback{
            // A start broadcast launches the countdown service with the given rest period. The
            // rest bar is shown only outside edit mode.
            override fun onCountdownTimerStart(restPeriod: String?) {
                stopwatchServiceUtils?.startCountdownTimerService(restPeriod)
                if (!LogWorkoutFragment.isEditMode)
                    presenter?.restTimerView?.visibility = View.VISIBLE
            }

            override fun onCountdownTimerCompleted() {
                stopwatchServiceUtils?.stopCountdownTimerService()
                presenter?.restTimerView?.visibility = View.GONE
            }

            // Ticks only change the text; the bar becomes visible only through a start broadcast
            // or initRestTimer.
            override fun onGetCountdownTimeValue(time: String) {
                presenter?.restTimerTextView?.text = "REST: $time"
            }

        })

        //try to recover the state of timer
        if (!Extensions.isServiceRunning(controller.requireContext(), controller.requireContext(), StopwatchService::class.java) && !LogWorkoutFragment.isEditMode) {
            stopwatchServiceUtils?.startTimerService()
        }
        // When the stopwatch is paused, the saved display value and the play button are restored.
        // An empty saved value leaves the timer text and buttons as they were.
        if (StopwatchService.isTimerPaused) {
            val savedTime = DataManager.shared.savedTimerValue
            if (savedTime.isNotEmpty()) {
                controller.requireView().findViewById<TextView>(R.id.log_workout_timer_textview).text = savedTime
                controller.requireView().findViewById<ImageButton>(R.id.log_workout_play_btn).visibility = View.VISIBLE
                controller.requireView().findViewById<ImageButton>(R.id.log_workout_pause_btn).visibility = View.GONE
            }

        } else{
            controller.requireView().findViewById<ImageButton>(R.id.log_workout_pause_btn).visibility = View.VISIBLE
            controller.requireView().findViewById<ImageButton>(R.id.log_workout_play_btn).visibility = View.GONE
        }

    }

    /**
     * A paused countdown is shown again with its last value and the play button. Otherwise the
     * rest bar starts hidden, even while a countdown is running, until the next start broadcast.
     */
    private fun initRestTimer() {
        if (StopwatchService.isCountDownTimerPaused){
            presenter?.restTimerPauseButton?.visibility = View.GONE
            presenter?.restTimerPlayButton?.visibility = View.VISIBLE
            if (!LogWorkoutFragment.isEditMode)
                presenter?.restTimerView?.visibility = View.VISIBLE
            presenter?.restTimerTextView?.let {
                it.text = "REST: ${DataManager.shared.lastRestTimerValue}"
            }
        } else{
            presenter?.restTimerView?.visibility = View.GONE
        }
    }

    /**
     * Listens only for stopwatch ticks; each call should be paired with
     * unRegisterStopwatchBroadcastReceiver.
     */
    fun registerStopwatchBroadcastReceiver(){
           //prepare intent filter
           val filterStopwatch = IntentFilter(Constants.timerServiceBroadcastAction)
           logWorkoutBroadcastReceiver?.let {
               localBroadcastManager?.registerReceiver(it, filterStopwatch)
           }
    }

    fun unRegisterStopwatchBroadcastReceiver(){
        logWorkoutBroadcastReceiver?.let {
            localBroadcastManager?.unregisterReceiver(it)
        }
    }

    /**
     * The start, tick and completed countdown actions all go to one receiver, which dispatches
     * them to the callback built in initTimerService.
     */
    fun registerCountdownBroadcastReceiver(){
        //prepare intent filter
        val filterCountdown = IntentFilter()
        filterCountdown.addAction(Constants.timerServiceCountdownBroadcastAction)
        filterCountdown.addAction(Constants.timerServiceCountdownStartBroadcastAction)
        filterCountdown.addAction(Constants.timerServiceCountdownCompletedBroadcastAction)
        logWorkoutCountdownBroadcastReceiver?.let {
            localBroadcastManager?.registerReceiver(it, filterCountdown)
        }
    }

    fun unRegisterCountdownBroadcastReceiver(){
        logWorkoutCountdownBroadcastReceiver?.let {
            localBroadcastManager?.unregisterReceiver(it)
        }
    }

    /**
     * Coaches see the view-as-client button and clients see the workout title. An active
     * view-as-client session then forces the button on and the title off for either role.
     */
    fun updateHeaderView(){
        if (DataManager.shared.currentUser?.isCoach == true){
            presenter?.headerViewAsClientButton?.visibility = View.VISIBLE
            presenter?.headerWorkoutTitle?.visibility = View.GONE
            (controller.activity as? ClientActivity)?.findViewById<MaterialButton>(R.id.view_as_client_back_button)?.visibility = View.GONE
        } else if (DataManager.shared.currentUser?.isClient == true){
            presenter?.headerViewAsClientButton?.visibility = View.GONE
            presenter?.headerWorkoutTitle?.visibility = View.VISIBLE
            presenter?.headerWorkoutTitle?.text = viewModel?.currentWorkout?.value?.name
        }
        if (DataManager.shared.viewAsClientUUID != null){
            (controller.activity as? ClientActivity)?.findViewById<MaterialButton>(R.id.view_as_client_back_button)?.visibility = View.GONE
            presenter?.headerWorkoutTitle?.visibility = View.GONE
            presenter?.headerViewAsClientButton?.visibility = View.VISIBLE
        }

        // The timer block is only ever made visible here, never hidden.
        if (!LogWorkoutFragment.isEditMode){
            presenter?.headerViewTimerBlock?.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the activity's back button only while a view-as-client session is active;
     * updateHeaderView hides it again.
     */
    fun showViewingAsClientBtn(){
        if (DataManager.shared.viewAsClientUUID != null){
            (controller.activity as? ClientActivity)?.findViewById<MaterialButton>(R.id.view_as_client_back_button)?.visibility = View.VISIBLE
        }
    }

    /**
     * The previous dialog is dismissed before a new one is created, so repeated taps leave only
     * one rest-timer dialog on screen.
     */
    fun showRestTimerDialog(){
        presenter?.restTimerDialog?.dismiss()
        presenter?.restTimerDialog = RestTimerDialog(controller.requireContext())
        presenter?.restTimerDialog?.show()
    }

    private fun initLocalNotification() {
    }

    /**
     * Keys for the values that the add, swap and reorder screens place in this screen's back-stack
     * saved state.
     */
    companion object {
        const val RESULT_FROM_ADD_EXERCISE = "RESULT_FROM_ADD_EXERCISE"
        const val RESULT_FROM_SWAP_EXERCISE = "RESULT_FROM_SWAP_EXERCISE"
        const val RESULT_FROM_REORDER_EXERCISES = "RESULT_FROM_REORDER_EXERCISES"

        /**
         * Overwritten by each construction, so it refers to the most recently created provider.
         */
        var instance: LogWorkoutProvider? = null
    }
}
