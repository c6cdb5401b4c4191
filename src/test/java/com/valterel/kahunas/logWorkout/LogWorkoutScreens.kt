package com.valterel.kahunas.logWorkout

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.PlanScreens
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.logWorkout.addExercise.AddExerciseFragment
import com.valterel.kahunas.logWorkout.stopwatch.StopwatchService
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.model.KIOWorkout
import com.valterel.kahunas.uiUtils.Section
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration

/** The log screen's tests: the client's log screen, its rows, and the stopwatch service run as Android would. */
abstract class LogWorkoutScreens : PlanScreens() {

    /**
     * Kept across starts, as Android keeps one service instance until it stops.
     */
    private var service: ServiceController<StopwatchService>? = null

    @After
    fun endTheStopwatch() {
        // the replies still on their way land in this test, not in the next one
        landReplies()
        // These flags are static and outlive the test. The next test must start with the stopwatch
        // stopped.
        service?.destroy()
        StopwatchService.isTimerPaused = false
        StopwatchService.isCountDownTimerPaused = false
        StopwatchService.isCountDownTimerRunning = false
        StopwatchService.isRunning = false
    }

    /** Waits until the server has answered every call made so far and the answers have been handled. */
    fun landReplies() {
        // The client is a lazy property, so its delegate is a static field. Reading value builds
        // the client if no call has made it yet.
        val calls = (ApiHelper::class.java.getDeclaredField("client\$delegate").apply { isAccessible = true }
            .get(null) as Lazy<*>).value as okhttp3.OkHttpClient
        // Zero running calls means every reply has arrived. The idle then runs the handlers posted
        // to the main thread.
        waitFor("the replies") { calls.dispatcher.runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The client's log screen on the Home Routine (a simple plan), opened with the plan's Log button. */
    fun startFromPlan(): ClientActivity {
        val activity = client()
        openPlan(activity, Section.WorkoutPlans, planJson(HOME_ROUTINE, "Home Routine"))
        waitFor("the log button") { activity.findViewById<View>(R.id.log_workout_button)?.visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.log_workout_button).performClick()
        waitFor("the log screen") { shown(activity) is LogWorkoutFragment }
        return activity
    }

    /**
     * requireView throws if the shown fragment has no view.
     */
    fun screen(activity: ClientActivity): View = shown(activity)!!.requireView()

    /** The rows of the n-th exercise group (the exercise, then its superset). */
    fun group(activity: ClientActivity, group: Int): RecyclerView {
        val groups = screen(activity).findViewById<LinearLayout>(R.id.exercises_view)
        // exercises_view also holds other views. Only the RecyclerViews count, so group n is the
        // n-th list.
        return (0 until groups.childCount).map { groups.getChildAt(it) }.filterIsInstance<RecyclerView>()[group]
    }

    /** The set rows of the n-th exercise group's first exercise. */
    fun setRows(activity: ClientActivity, group: Int): RecyclerView =
        group(activity, group).getChildAt(0).findViewById(R.id.sets_recycler)

    /** The workout as the app keeps it. */
    fun kept(): KIOWorkout = LogWorkoutViewModel().currentWorkout.value!!

    fun names(workout: KIOWorkout = kept()): List<String?> =
        workout.exercises_list!!.map { it.exercises ?: it.name }

    /** Opens a row's menu and picks the item with this title. */
    fun rowMenu(activity: ClientActivity, group: Int, position: Int, title: String) {
        group(activity, group).getChildAt(position).findViewById<View>(R.id.option_button).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // first throws if no item has this title.
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
        // The shadow's listener is called directly, as a tap on the item would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        // The choice's posted work runs before the check that follows.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The system back, and the alert it may post. */
    fun back(activity: ClientActivity) {
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Presses the button with this title on the latest alert. */
    fun pressAlertButton(title: String) {
        // Idle first, so the alert the last action asked for is posted.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE)
            .map { dialog.getButton(it) }.first { it?.text == title }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Hands the stopwatch service what the app asked of it, as Android would: one instance until it stops itself. */
    fun runService() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            // Starts asked for by posted work are made before reading the queue.
            shadowOf(Looper.getMainLooper()).idle()
            val intent = app.nextStartedService ?: break
            // Other services are skipped without running.
            if (intent.component?.className != StopwatchService::class.java.name) continue
            // Created once, so later starts reach the same instance, as onStartCommand would.
            val controller = service ?: Robolectric.buildService(StopwatchService::class.java, intent).create().also { service = it }
            controller.withIntent(intent).startCommand(0, 1)
            // After stopSelf the instance is dropped, and the next start creates a new one.
            if (shadowOf(controller.get()).isStoppedBySelf) {
                controller.destroy()
                service = null
            }
        }
    }

    /** Picks this exercise on the add-exercise screen and waits for the log screen again, its rows drawn with the last session's data. */
    fun pick(activity: ClientActivity, name: String) {
        waitFor("the library") { shown(activity) is AddExerciseFragment }
        val list = screen(activity).findViewById<RecyclerView>(R.id.recycler_view)
        // The rows fill in once the library has loaded. The pick below throws if the name is not
        // among the drawn rows.
        waitFor("$name in the library") { list.childCount > 0 }
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.title_text_view).text == name }.performClick()
        waitFor("the log screen") { shown(activity) is LogWorkoutFragment && shown(activity)!!.view != null }
        // The rows show the last session's data only after its reply is handled.
        landReplies()
    }

    /** Lets this much time pass, the service running what it was asked first. */
    fun pass(seconds: Long) {
        // Run first, so the timers asked for are posted before the clock moves.
        runService()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        // Run again for the starts and stops asked for during that time.
        runService()
    }
}
