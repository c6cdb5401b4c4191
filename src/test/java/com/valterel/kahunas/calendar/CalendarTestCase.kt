package com.valterel.kahunas.calendar

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.kizitonwose.calendarview.CalendarView
import com.valterel.kahunas.AppTestCase
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import java.util.UUID

/** The calendar as the user reaches it: signed in, in their activity, opened through its nav controller. */
abstract class CalendarTestCase : AppTestCase() {
    /**
     * Taken from now so that added events fall in the month the calendar opens on.
     */
    val month: YearMonth = YearMonth.now()
    val today: LocalDate = LocalDate.now()

    lateinit var activity: AppCompatActivity
    lateinit var controller: ActivityController<AppCompatActivity>

    /** Puts an event in the server's store; start and end are "yyyy-MM-dd HH:mm:ss". */
    fun addEvent(
        title: String, start: String, end: String? = null, type: String = "Appointment", color: String? = "#2E86DE",
        confirm: String = "1", user: String = CLIENT_UUID, more: JsonObject.() -> Unit = {}
    ): JsonObject = JsonObject().apply {
        // Each event gets a fresh uuid, because the calendar merges events by uuid.
        addProperty("uuid", UUID.randomUUID().toString())
        addProperty("title", title)
        addProperty("event_type", type)
        addProperty("event_color", color)
        addProperty("all_day", "0")
        addProperty("confirm", confirm)
        addProperty("event_start", start)
        // With no end given, the event ends when it starts.
        addProperty("event_end", end ?: start)
        addProperty("user_uuid", user)
        more()
        // Returns the same object that was added to the store, so a test can edit the stored event
        // afterwards.
        server.collection("calendar_events").add(this)
    }

    /**
     * For example, at(2024-03-05) gives "2024-03-05 09:00:00".
     */
    fun at(date: LocalDate, time: String = "09:00") = "$date $time:00"

    /**
     * Signs in, starts the activity the user lands in (the homes are another issue's: a screen not
     * written yet is a blank fragment) and opens the calendar with these arguments.
     */
    fun openCalendar(email: String, password: String, args: Bundle? = null): CalendarMainFragment {
        val next: Intent = signIn(email, password)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(next.component!!.className) as Class<AppCompatActivity>
        controller = Robolectric.buildActivity(type, next)
        // Installed before setup so the activity's fragments go through it. Any class that fails
        // to instantiate becomes a blank Fragment.
        controller.get().supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment = try {
                super.instantiate(classLoader, className)
            } catch (e: Fragment.InstantiationException) {
                Fragment()
            }
        }
        activity = controller.setup().get()
        activity.topNavController().navigate(R.id.calendarMainFragment, args)
        var calendar: CalendarMainFragment? = null
        // The fragment counts as ready once its provider is set.
        waitFor("the calendar") { calendar = currentFragment() as? CalendarMainFragment; calendar?.provider != null }
        return calendar!!
    }

    fun navController() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    fun currentFragment(): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    fun calendarView(fragment: Fragment): CalendarView = fragment.requireView().findViewById(R.id.calendarView)

    /** The grid cell of this date in the month shown. */
    fun cell(fragment: Fragment, date: LocalDate): View {
        val grid = calendarView(fragment)
        // Counts from the first visible day, which may fall in the previous month. If that day is
        // 27 March, then 10 April is index 14: row 2, column 0, child 3.
        val index = ChronoUnit.DAYS.between(grid.findFirstVisibleDay()!!.date, date).toInt()
        // The +1 skips the grid's first child, which sits ahead of the week rows.
        return (grid.getChildAt(1 + index / 7) as ViewGroup).getChildAt(index % 7)
    }

    fun dots(fragment: Fragment, date: LocalDate): Int =
        cell(fragment, date).findViewById<LinearLayout>(R.id.day_events_view).childCount

    /** The rows a list shows, laid out tall enough for all of them. */
    fun rows(list: RecyclerView): List<View> {
        // A height of 20000 pixels lays out every row, so rows beyond a screen's height are found
        // too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun rowText(row: View): String =
        (row.findViewById<TextView>(R.id.title_text_view) ?: row.findViewById(R.id.date_text_view)).text.toString()

    /** The texts of the events list's rows: date headers and event titles. */
    fun listTexts(fragment: Fragment): List<String> = rows(fragment.requireView().findViewById(R.id.events_recycler)).map { rowText(it) }

    fun eventRow(fragment: Fragment, title: String): View =
        rows(fragment.requireView().findViewById(R.id.events_recycler)).first { rowText(it) == title }
}
