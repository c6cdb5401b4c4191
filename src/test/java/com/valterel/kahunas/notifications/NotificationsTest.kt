/*
 * Drives the notifications feature for both a coach and a client, through its screens and through
 * its model. Most tests sign in with a seeded account, start the host activity and open the list
 * with openList, then tap rows by position or by id through tap. openEach repeats tap, wait and
 * pop for a map of ids, so each tap starts from a freshly opened list. Navigation results are read
 * from the top NavController: its current destination, and back-stack arguments through the arg
 * extension, often decoded from JSON with Gson. The last two tests call
 * KIONotification.initWithPush and NotificationsViewModel directly, without any screen.
 */
package com.valterel.kahunas.notifications

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.AppTestCase
import com.valterel.kahunas.LaunchActivity
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.coach.CoachActivity
import com.valterel.kahunas.shownTexts
import com.valterel.kahunas.startHost
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.model.KIONotification
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.NotificationType
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class NotificationsTest : AppTestCase() {

    /**
     * Sender uuid used in landing extras, in built notifications and in the view-model filter; the
     * check-in test expects it back as the check-in's user_uuid.
     */
    private val sam = "c1100000-0000-4000-8000-000000000002"

    private fun <T : androidx.appcompat.app.AppCompatActivity> openList(activity: T): RecyclerView {
        Extensions.navigateTo(Extensions.topNavController(activity), R.id.notificationsFragment)
        // A missing view or adapter counts as zero rows, so the wait ends only once at least one
        // row is bound; elvis binds tighter than the comparison, so this reads as (count ?: 0) >
        // 0.
        waitFor("the list") { activity.findViewById<RecyclerView>(R.id.notifications_recycler_view)?.adapter?.itemCount ?: 0 > 0 }
        return activity.findViewById(R.id.notifications_recycler_view)
    }

    /** Taps the row of the notification with this id. */
    private fun tap(list: RecyclerView, id: String) {
        // The position comes from the adapter's items, not from what is on screen; an id absent
        // from the items gives -1, for which no holder exists, and the !! below then fails the
        // test.
        val position = (list.adapter as NotificationsAdapter).items.indexOfFirst { it.notification_id == id }
        // Measuring and laying out at a fixed 1080 by 8000 pixels makes the RecyclerView bind
        // holders for rows far down the list, because findViewHolderForAdapterPosition returns
        // only holders that are laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Taps each notification from the list, sees what it opened, and goes back. */
    private fun openEach(activity: androidx.appcompat.app.AppCompatActivity, opened: Map<String, () -> Boolean>) {
        for ((id, shown) in opened) {
            // openList navigates to the list again on every pass, so each row is tapped on a
            // freshly bound list.
            tap(openList(activity), id)
            waitFor("what notification $id opens") { shown() }
            // Popping the opened screen restores the stack from before the tap, so the checks for
            // one id do not see the screen another id opened.
            Extensions.topNavController(activity).popBackStack()
        }
    }

    /**
     * Null while the tab layout is absent or has no tabs, so predicates using it simply stay false
     * until the screen appears.
     */
    private fun firstTab(activity: ClientActivity): CharSequence? = activity.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(0)?.text

    /**
     * Reads an argument of the top back-stack entry as text; JSON arguments come back as the
     * serialized string, which the tests parse with Gson.
     */
    private fun NavController.arg(name: String): String? = currentBackStackEntry?.arguments?.get(name)?.toString()

    @Test
    fun theCoachPagesThroughTheListAndFiltersBySender() {
        signIn(COACH_EMAIL, "coach-pass")
        val activity = startHost(CoachActivity::class.java)
        val list = openList(activity)
        // The test relies on scrolling to the last bound row to fetch the next page; the count of
        // 12 is reached only once the second page has been appended.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitFor("the second page") { list.adapter!!.itemCount == 12 }

        val spinner = activity.findViewById<Spinner>(R.id.sender_spinner)
        // Finds the spinner position whose item equals the sender's display name; first throws if
        // no such item exists. Selecting it should narrow the list to that sender's two
        // notifications.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == "Sam Second" })
        waitFor("Sam's notifications") { list.adapter!!.itemCount == 2 }
    }

    @Test
    fun tappingANotificationPerformsItsAction() {
        signIn(CLIENT_EMAIL, "client-pass")
        val activity = startHost(ClientActivity::class.java)
        val list = openList(activity)
        // Row 0 is expected to be a broadcast, whose action shows a dialog with its message rather
        // than navigating.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("the broadcast") { latestDialogMessage() == "The gym is closed on Monday" }

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val nav = Extensions.topNavController(activity)
        assertEquals(R.id.viewPlanContainerFragment, nav.currentDestination?.id)
        assertEquals(Section.DietPlans.toString(), nav.arg("plansSection"))
        // Gson decodes JSON strings in a Map as String, so this passes only when the plan's id is
        // serialized as the string "201"; a numeric id would arrive as 201.0.
        assertEquals("201", Gson().fromJson(nav.arg("plan"), Map::class.java)["id"])
    }

    @Test
    fun eachPlanNotificationOpensItsPlanWithItsDays() {
        signIn(CLIENT_EMAIL, "client-pass")
        val activity = startHost(ClientActivity::class.java)
        // mapOf keeps insertion order, so openEach taps 200, 202 and 203 in that order. Each
        // predicate names what its plan should show: a first day tab, a visible log-workout
        // button, or a Daily Stack tab.
        val opened = mapOf<String, () -> Boolean>(
            "200" to { firstTab(activity) == "Day 1" },
            "202" to { activity.findViewById<View>(R.id.log_workout_button)?.visibility == View.VISIBLE },
            "203" to { firstTab(activity) == "Daily Stack" })
        openEach(activity, opened)
    }

    @Test
    fun theCoachsSeededNotificationsOpenTheirRecords() {
        signIn(COACH_EMAIL, "coach-pass")
        val activity = startHost(CoachActivity::class.java)
        // A logged workout, a check-in, the answers of a Q&A, a client's daily habits.
        val opened = mapOf<String, () -> Boolean>(
            "108" to { activity.findViewById<TextView>(R.id.title_text_view)?.text == "Home Routine" },
            "106" to { shownTexts(activity).contains("Great week") },
            "111" to { shownTexts(activity).contains("Run a 10k") },
            "107" to { activity.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(0)?.text == "Daily Habits" })
        openEach(activity, opened)
    }

    @Test
    fun aCheckInPushOpensTheCheckInOfItsUser() {
        signIn(CLIENT_EMAIL, "client-pass")
        val launchIntent = Intent(context, LaunchActivity::class.java)
            .putExtra("land_at", """{"category":"CheckIn","userid":"$sam","checkinid":"ci-0001"}""")
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, launchIntent).setup().get()
        // For a signed-in client the launch must start ClientActivity; the intent it started is
        // then reused to start the host, carrying the push along.
        val next = nextStarted(launch)!!
        assertEquals(ClientActivity::class.java.name, next.component?.className)

        val activity = startHost(ClientActivity::class.java, next)
        // Advancing the main looper by one second runs the queued navigation before the
        // destination is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val nav = Extensions.topNavController(activity)
        assertEquals(R.id.viewCheckInContainerFragment, nav.currentDestination?.id)
        val checkIn = Gson().fromJson(nav.arg("checkIn"), KIOCheckIn::class.java)
        assertEquals(sam, checkIn.user_uuid)
        assertEquals("ci-0001", checkIn.uuid)
        // A CheckIn push opens the check-in screen with isQnA false, while the QnA type in the
        // next test opens the same destination with it true.
        assertEquals("false", nav.arg("isQnA"))
    }

    @Test
    fun eachTypeOpensItsScreenWithItsArguments() {
        signIn(CLIENT_EMAIL, "client-pass")
        val activity = startHost(ClientActivity::class.java)
        val nav = Extensions.topNavController(activity)
        // Each call navigates on top of whatever the previous call opened, so every assertion
        // reads the newest destination; redirectid 42 should come back as the id of the plan or
        // workout argument.
        fun perform(type: NotificationType) =
            KIONotification(type = type.value, sender_uuid = sam, redirectid = "42", username = "Sam Second").performAction(activity)
        fun user(name: String) = Gson().fromJson(nav.arg(name), KIOUser::class.java)

        perform(NotificationType.QnA)
        assertEquals(R.id.viewCheckInContainerFragment, nav.currentDestination?.id)
        assertEquals("true", nav.arg("isQnA"))
        perform(NotificationType.Chat)
        assertEquals(R.id.chatFragment, nav.currentDestination?.id)
        // Chat builds its user argument from the notification, so the username becomes the user's
        // name.
        assertEquals("Sam Second", user("user").name)
        for ((type, section) in listOf(NotificationType.WorkoutPlan to Section.WorkoutPlans, NotificationType.SupplementPlan to Section.SupplementPlans)) {
            perform(type)
            assertEquals(R.id.viewPlanContainerFragment, nav.currentDestination?.id)
            assertEquals(section.toString(), nav.arg("plansSection"))
            assertEquals("42", Gson().fromJson(nav.arg("plan"), Map::class.java)["id"])
        }
        perform(NotificationType.WorkoutLog)
        assertEquals(R.id.loggedWorkoutFragment, nav.currentDestination?.id)
        assertEquals("42", Gson().fromJson(nav.arg("workout"), Map::class.java)["id"])
        assertEquals(sam, user("user").uuid)
        for ((type, destination) in listOf(NotificationType.DailyHabitsCompleted to R.id.viewDailyCheckInsFragment, NotificationType.CardioLogged to R.id.workoutLogbookFragment)) {
            perform(type)
            assertEquals(destination, nav.currentDestination?.id)
            assertEquals(sam, user("user").uuid)
        }

        // An unknown type must not navigate: the top entry stays the very same object, which
        // assertSame checks by identity.
        val before = nav.currentBackStackEntry
        KIONotification(type = "unknown").performAction(activity)
        assertSame(before, nav.currentBackStackEntry)
    }

    @Test
    fun pushCategoriesMapToTypesSendersAndRedirects() {
        // Categories arrive in varied case and spelling, such as CHECKIN and daily_habits. The
        // expected triples show which key feeds which field: userid becomes the sender, and
        // checkinid, workoutlog or fid becomes the redirect id; a missing key leaves its field
        // null.
        val cases = mapOf(
            """{"category":"CHECKIN","userid":"u","checkinid":"c"}""" to Triple(NotificationType.CheckIn, "u", "c"),
            """{"category":"daily_habits","userid":"u"}""" to Triple(NotificationType.DailyHabitsCompleted, "u", null),
            """{"category":"workout_log","userid":"u","workoutlog":"w"}""" to Triple(NotificationType.WorkoutLog, "u", "w"),
            """{"category":"cardio_log","userid":"u"}""" to Triple(NotificationType.CardioLogged, "u", null),
            """{"category":"diet_plan","fid":"f"}""" to Triple(NotificationType.DietPlan, null, "f"),
            """{"category":"workout_plan","fid":"f"}""" to Triple(NotificationType.WorkoutPlan, null, "f"),
            """{"category":"supplement_plan","fid":"f"}""" to Triple(NotificationType.SupplementPlan, null, "f"),
            """{"category":"chat","userid":"u"}""" to Triple(NotificationType.Chat, "u", null)
        )
        for ((push, expected) in cases) {
            val notification = KIONotification.initWithPush(push)
            // The raw push serves as the assertion message, so a failure names the case that
            // broke.
            assertEquals(push, Triple(expected.first.value, expected.second, expected.third), Triple(notification.type, notification.sender_uuid, notification.redirectid))
        }
        // An unrecognised category yields a notification equal to a default-constructed one, so
        // none of its keys are copied.
        assertEquals(KIONotification(), KIONotification.initWithPush("""{"category":"party","userid":"u"}"""))
    }

    @Test
    fun theSenderFilterKeepsTheListOrNarrowsIt() {
        val viewModel = NotificationsViewModel()
        viewModel.selectedUser = sam
        // With a sender selected but no list loaded, the filter returns an empty list, not null.
        assertTrue(viewModel.filteredArray()!!.isEmpty())

        val list = arrayListOf(KIONotification(sender_uuid = sam), KIONotification(sender_uuid = CLIENT_UUID))
        viewModel.notificationsList.value = list
        assertEquals(listOf(list[0]), viewModel.filteredArray())
        viewModel.selectedUser = ""
        // An empty or null selection returns the loaded list itself, not a copy, which assertSame
        // checks; a fresh view model with neither a selection nor a list returns null.
        assertSame(list, viewModel.filteredArray())
        viewModel.selectedUser = null
        assertSame(list, viewModel.filteredArray())
        assertNull(NotificationsViewModel().filteredArray())
    }
}
