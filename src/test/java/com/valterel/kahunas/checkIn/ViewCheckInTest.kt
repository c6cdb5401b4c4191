/*
 * Drives the check-in viewer and the client's check-in list through ScreenTestCase. Each test
 * signs in, opens a screen with the arguments the app builds, then waits on pager, list or
 * view-model state instead of sleeping. The viewer is a ViewPager2 over the user's check-ins, and
 * the tests cover which page it opens on, the menu's delete and complete actions, and how the list
 * pages and reloads. The test server's check-in collection is changed before a test and read back
 * afterwards.
 */
package com.valterel.kahunas.checkIn

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.google.gson.JsonObject
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.checkIn.clientCheckIns.ClientCheckInsViewModel
import com.valterel.kahunas.checkIn.viewCheckIn.ViewCheckInContainerViewModel
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

class ViewCheckInTest : ScreenTestCase() {
    /**
     * With this check-in opened, the viewer shows two pages and lands on the second
     * (pager.currentItem is 1).
     */
    private val first = "ce000000-0000-4000-8000-000000000001"

    /** As a check-in push opens it (KIONotification.openCheckIn). */
    private fun openCheckIn(uuid: String) =
        navigate(R.id.viewCheckInContainerFragment, bundleOf("checkIn" to Gson().toJson(KIOCheckIn(uuid = uuid, user_uuid = CLIENT_UUID)), "isQnA" to false))

    private val pager get() = view<ViewPager2>(R.id.view_pager)

    /**
     * Counts the pager adapter's items, so it waits until the pages have arrived, not just until
     * the screen exists.
     */
    private fun waitForPages(count: Int) = waitFor("$count pages") { pager.adapter?.itemCount == count }

    /**
     * The popup is reached through Robolectric's record of the latest popup menu, and its listener
     * is called directly. The tests use item 1 as delete and item 2 as complete.
     */
    private fun chooseMenuItem(id: Int) {
        click(R.id.menu_button)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
        idle()
    }

    /** The client's check-in list, with twelve more check-ins so that a second page follows. */
    private fun openLongList(): RecyclerView {
        signInAsClient()
        // Each extra gets its own day of the month, i + 1 zero-padded, so i = 0 gives 01 and i =
        // 11 gives 12. This keeps their order fixed.
        repeat(12) { i ->
            server.collection("checkins").add(JsonObject().apply {
                addProperty("id", "${10 + i}"); addProperty("uuid", "extra-$i"); addProperty("user_uuid", CLIENT_UUID)
                addProperty("checkin_name", "Extra $i"); addProperty("date", "2026-06-%02d 09:00:00".format(i + 1)); addProperty("is_draft", 0)
            })
        }
        navigate(R.id.clientCheckInsFragment, bundleOf("user" to Gson().toJson(dataManager.currentUser)))
        val list = view<RecyclerView>(R.id.recycler_view)
        // The newest ten, less the draft among them.
        waitFor("page 1") { list.adapter?.itemCount == 9 }
        return list
    }

    @Test
    fun afterADeleteTheListStartsAgainWithoutIt() {
        val list = openLongList()
        row(list, 0).performClick()
        waitForPages(9)
        // Deletes the check-in opened from row 0, the one whose uuid ends in 0002, as the wait
        // below shows.
        chooseMenuItem(1)
        // Also waits for the list's view, since ViewModelProvider(screen) must reach the fragment
        // that is shown now.
        waitFor("the list again") { currentDestination == R.id.clientCheckInsFragment && screen.view != null }
        val checkIns = ViewModelProvider(screen)[ClientCheckInsViewModel::class.java].array
        waitFor("page 1 without it") { checkIns.value?.none { it.uuid == "ce000000-0000-4000-8000-000000000002" } == true }
        // The count stays at nine after the delete, so the reload fills the gap instead of only
        // removing a row.
        assertEquals(9, checkIns.value!!.size)
    }

    @Test
    fun clientListsTheirCheckInsPageByPageAndOpensOne() {
        val list = openLongList()
        val scroll = view<NestedScrollView>(R.id.scroll_view)
        idle()
        // Scrolls to the bottom: content height minus viewport height. That loads page 2, which
        // adds five rows for 14.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
        waitFor("page 2") { list.adapter?.itemCount == 14 }

        row(list, 0).performClick()
        idle()
        assertEquals(R.id.viewCheckInContainerFragment, currentDestination)
        // The viewer gets nine pages, the length of the list's first page, not the fourteen rows
        // now listed.
        waitForPages(9)
        assertEquals(0, pager.currentItem)
        assertEquals("Weekly Check In", view<TextView>(R.id.title_text_view).text.toString())
    }

    @Test
    fun coachSwipesToTheOpenedCheckInAndCompletesIt() {
        signInAsCoach()
        openCheckIn(first)
        waitForDialog("Use swipe gesture to switch between check ins")
        pressOk()
        waitForPages(2)
        // The opened check-in is the second of two pages, so the pager starts on it rather than at
        // the front.
        assertEquals(1, pager.currentItem)
        waitFor("the client") { view<TextView>(R.id.user_name_text_view).text.toString() == "Chris Client" }
        chooseMenuItem(2)
        waitForDialog("Complete this Check In?")
        pressOk()
        waitForDialog("Client check in details status change successfully.")
        // The stored record holds is_completed as the string "1" once the completion reply has
        // come back.
        assertEquals("1", server.collection("checkins").first { it.asJsonObject["uuid"].asString == first }.asJsonObject["is_completed"].asString)

        click(R.id.chat_button)
        assertEquals(R.id.chatFragment, currentDestination)
        assertTrue(screen.requireArguments().getString("user")!!.contains(CLIENT_UUID))
    }

    @Test
    fun aLongerListNamesThePageSwipedToBeyondTheEarlierOnes() {
        signInAsClient()
        openCheckIn(first)
        waitForPages(2)
        val checkIns = ViewModelProvider(screen)[ViewCheckInContainerViewModel::class.java].clientsCheckIns
        // Replaces the live value with a new ArrayList holding one more check-in, and the pager
        // follows it to three pages.
        checkIns.value = ArrayList(checkIns.value!! + KIOCheckIn(uuid = "ce-extra", user_uuid = CLIENT_UUID, checkin_name = "Extra Check In"))
        waitForPages(3)
        pager.currentItem = 2
        assertEquals("Extra Check In", view<TextView>(R.id.title_text_view).text.toString())
    }

    @Test
    fun deletingACheckInLeavesTheScreen() {
        signInAsClient()
        openCheckIn(first)
        waitForPages(2)
        chooseMenuItem(1)
        // Only checks that the viewer is gone, not which destination comes next.
        waitFor("the screen to close") { currentDestination != R.id.viewCheckInContainerFragment }
        assertFalse(server.collection("checkins").any { it.asJsonObject["uuid"].asString == first })
        // The hint is shown once only.
        assertEquals("true", dataManager.getSavedString("showSwipeHint"))
    }

    @Test
    fun aDraftOrACheckInBeyondPageOneOpensAtTheFront() {
        signInAsClient()
        // This check-in opens with three pages, and the pager stays at position 0 instead of
        // moving to it.
        openCheckIn("ce000000-0000-4000-8000-000000000003")
        waitForPages(3)
        assertEquals(0, pager.currentItem)
    }
}
