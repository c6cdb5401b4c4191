/*
 * Tests the screen that shows a user's daily check-ins as tabs in a ViewPager2, opened with the
 * user as JSON in its arguments. Records are added to the fake server's daily_checkins collection
 * before sign-in, so the screen loads them when it opens. tab() selects a page, idles, and returns
 * that page's fragment from ViewDailyCheckInsFragment. The tests then read the fragment's views:
 * tab titles against the user's flags, the habits week grid, the data graphs, and the weight and
 * photos lists. The last test checks the weight average after the activity is recreated.
 */
package com.valterel.kahunas.checkIn

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valterel.kahunas.R
import com.valterel.kahunas.checkIn.viewDailyCheckIns.ViewDailyCheckInsFragment
import com.valterel.kahunas.supportingFiles.model.KIOUser
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DailyCheckInsTabsTest : ScreenTestCase() {

    /** As the client home's daily check-ins section opens it, for this user. */
    private fun openTabs(user: KIOUser? = dataManager.currentUser) =
        navigate(R.id.viewDailyCheckInsFragment, bundleOf("user" to Gson().toJson(user)))

    private fun tabTitles(): List<String> {
        val tabs = view<TabLayout>(R.id.tab_layout)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    private fun answer(day: LocalDate, answers: Map<String, String>) {
        server.collection("daily_checkins").add(JsonObject().apply {
            // The uuid is built from the ISO date, so each seeded day gets its own id; every
            // record belongs to CLIENT_UUID.
            addProperty("uuid", "day-$day"); addProperty("user_uuid", CLIENT_UUID); addProperty("date", day.toString())
            add("answers", JsonObject().apply { answers.forEach { (k, v) -> addProperty(k, v) } })
        })
    }

    /**
     * withDayOfWeek(1) is Monday of the current week, so Monday plus up to six days stays inside
     * the week the habits tab first shows.
     */
    private val monday = LocalDate.now().withDayOfWeek(1)

    private fun tab(position: Int): Fragment {
        // Idling after the page change lets that page lay out before requireView is called on its
        // fragment.
        view<ViewPager2>(R.id.view_pager).currentItem = position
        idle()
        val fragment = screen as ViewDailyCheckInsFragment
        // This list's order must match the tab positions: habits, weight, photos, data.
        return listOf(fragment.habitsFragment, fragment.weightFragment, fragment.photosFragment, fragment.dataFragment)[position]
    }

    @Test
    fun theTabsFollowTheUsersFlags() {
        signInAsClient()
        openTabs()
        assertEquals(listOf("Daily Habits", "Weight", "Progress Photos", "Data"), tabTitles())
        // The same user with allow_graph_data 0 loses the Data tab.
        navigate(R.id.viewDailyCheckInsFragment, bundleOf("user" to Gson().toJson(dataManager.currentUser!!.copy(allow_graph_data = 0))))
        assertEquals(listOf("Daily Habits", "Weight", "Progress Photos"), tabTitles())
        // A user handed without a habit form is loaded first; this one has none.
        server.userByUuid(CLIENT_UUID)!!.remove("habit_form_id")
        navigate(R.id.viewDailyCheckInsFragment, bundleOf("user" to Gson().toJson(dataManager.currentUser!!.copy(habit_form_id = null))))
        // Polled, since the photos-only layout appears only after the user is fetched again.
        waitFor("the photos tab alone") { tabTitles() == listOf("Progress Photos") }
    }

    @Test
    fun theHabitsWeekShowsEachAnswerAsItsKindAndStepsByWeek() {
        answer(monday, mapOf("water" to "Yes", "steps" to "9000", "notes" to "Felt strong in the gym today"))
        answer(monday.plusDays(1), mapOf("water" to "No"))
        answer(monday.plusDays(2), mapOf("water" to "Not Required Today"))
        signInAsClient()
        openTabs()
        val habits = tab(0).requireView()
        val rows = habits.findViewById<RecyclerView>(R.id.recycler_view)
        // Four habit rows; the asserts use rows 0 (water), 2 (steps) and 3 (notes).
        waitFor("the week") { rows.adapter?.itemCount == 4 }
        // The header runs from Monday as d MMM to Sunday, six days later, as d MMM yyyy.
        assertEquals(monday.toString("d MMM") + " - " + monday.plusDays(6).toString("d MMM yyyy"), habits.findViewById<TextView>(R.id.date_text_view).text.toString())
        val water = row(rows, 0)
        // Yes shows icon_approved, No shows icon_error, Not Required Today shows icons_not_today,
        // and a day without a record has no drawable at all.
        assertEquals(R.drawable.icon_approved, shadowDrawable(water.findViewById(R.id.monday_icon)))
        assertEquals(R.drawable.icon_error, shadowDrawable(water.findViewById(R.id.tuesday_icon)))
        assertEquals(R.drawable.icons_not_today, shadowDrawable(water.findViewById(R.id.wednesday_icon)))
        assertNull(water.findViewById<ImageView>(R.id.thursday_icon).drawable)
        // A short answer is shown as it is, a long one as a note to open.
        val steps = row(rows, 2)
        assertEquals("9000", steps.findViewById<TextView>(R.id.monday_text_view).text.toString())
        assertEquals(View.GONE, steps.findViewById<ImageView>(R.id.monday_icon).visibility)
        val notes = row(rows, 3)
        assertEquals(R.drawable.ic_notes, shadowDrawable(notes.findViewById(R.id.monday_icon)))
        notes.findViewById<ImageView>(R.id.monday_icon).performClick()
        // The note dialog shows the weekday name, a blank line, then the full answer.
        waitForDialog("Monday\n\nFelt strong in the gym today")

        // Going back one week re-renders the header for the Monday seven days earlier.
        habits.findViewById<View>(R.id.prev_date_button).performClick()
        val previous = monday.minusWeeks(1)
        waitFor("the week before") { habits.findViewById<TextView>(R.id.date_text_view).text.toString() == previous.toString("d MMM") + " - " + previous.plusDays(6).toString("d MMM yyyy") }
    }

    @Test
    fun theDataGraphsDrawTheLoggedNumbersByWeekOrMonth() {
        answer(monday, mapOf("weight" to "80.5", "steps" to "9000"))
        answer(monday.plusDays(1), mapOf("weight" to "80.1"))
        signInAsClient()
        openTabs()
        val data = tab(3).requireView()
        val graphs = data.findViewById<RecyclerView>(R.id.recycler_view)
        // Two graph rows: row 0 is the weight graph and row 1 is the steps graph.
        waitFor("the graphs") { graphs.adapter?.itemCount == 2 }
        val weight = row(graphs, 0)
        assertEquals("Morning weight", weight.findViewById<TextView>(R.id.title_text_view).text.toString())
        // The chart's data is only awaited after this title tap, so the tap comes before reading
        // the chart.
        weight.findViewById<LinearLayout>(R.id.title_view).performClick()
        val chart = weight.findViewById<LineChart>(R.id.line_chart)
        waitFor("the week's points") { chart.data != null }
        val points = chart.data!!.dataSets.single().entries
        // The week view has one point per day from Monday to Sunday, so 7 entries; Wednesday has
        // no weight and reads 0.
        assertEquals(7, points.size)
        assertEquals(listOf(80.5f, 80.1f, 0f), points.take(3).map { it.y })
        // Each point carries its unit as data, and the value formatter appends it: 80.5 with kg
        // becomes 80.5 kg.
        assertEquals("kg", points[0].data)
        assertEquals("80.5 kg", chart.data!!.dataSets.single().valueFormatter!!.getPointLabel(points[0]))

        weight.findViewById<View>(R.id.month_type_button).performClick()
        // The month view has one point per day of the current month, for example 30 points in a
        // 30-day month.
        waitFor("the month's points") { chart.data?.dataSets?.single()?.entries?.size == LocalDate.now().dayOfMonth().maximumValue }
        weight.findViewById<View>(R.id.prev_date_button).performClick()
        val lastMonth = LocalDate.now().minusMonths(1)
        // The previous month's header starts at that month's first day.
        waitFor("last month") { weight.findViewById<TextView>(R.id.date_text_view).text.toString().startsWith(lastMonth.withDayOfMonth(1).toString("d MMM")) }

        // Steps are a plain number: no unit beside the points.
        val steps = row(graphs, 1)
        steps.findViewById<LinearLayout>(R.id.title_view).performClick()
        val stepsChart = steps.findViewById<LineChart>(R.id.line_chart)
        waitFor("the steps") { stepsChart.data != null }
        // Steps points carry null data, so their labels get no unit.
        assertNull(stepsChart.data!!.dataSets.single().entries[0].data)
    }

    /** Today's and yesterday's weights answered, then the client's tabs. */
    private fun openTabsWithTwoWeights() {
        // The week average of 80.5 expected later is the mean of these two weights.
        answer(LocalDate.now(), mapOf("weight" to "80.0"))
        answer(LocalDate.now().minusDays(1), mapOf("weight" to "81.0"))
        signInAsClient()
        openTabs()
    }

    @Test
    fun weightAndProgressPhotosTabsShowTheClientsRecords() {
        openTabsWithTwoWeights()
        val weight = tab(1).requireView()
        waitFor("the weights") { weight.findViewById<RecyclerView>(R.id.recycler_view).adapter?.itemCount == 5 }
        assertEquals("This week: 80.5 kg", weight.findViewById<TextView>(R.id.week_avg_text_view).text.toString())
        val photos = tab(2).requireView()
        waitFor("the photos") { photos.findViewById<RecyclerView>(R.id.photos_recycler_view).adapter?.itemCount == 1 }
    }

    @Test
    fun aPageRestoredAfterARotationStillShowsTheClientsRecords() {
        openTabsWithTwoWeights()
        tab(1)
        val average = { view<TextView>(R.id.week_avg_text_view).text.toString() }
        waitFor("the week's average") { average() == "This week: 80.5 kg" }
        // recreate() destroys and rebuilds the activity as a rotation would; activity is
        // reassigned so later view lookups reach the new instance.
        activity = controller!!.recreate().get()
        waitFor("the week's average again") { average() == "This week: 80.5 kg" }
    }

    /**
     * createdFromResId is the resource id Robolectric records when a drawable is loaded from
     * resources, so icons can be compared by R.drawable id.
     */
    private fun shadowDrawable(view: ImageView): Int = org.robolectric.Shadows.shadowOf(view.drawable).createdFromResId
}
