/*
 * Tests the exercise library screen as a client. Its pages are numbered from 1, and it has 12
 * items: 10 on the first page and 2 on the next. The next page is requested by scrolling to the
 * bottom of a NestedScrollView rather than by a call on the provider. Search is done by the
 * server, not by filtering loaded rows. An empty result ends paging without an error dialog.
 */
package com.valterel.kahunas.videoLib

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.valterel.kahunas.R
import com.valterel.kahunas.uiUtils.player.PlayerActivity
import com.valterel.kahunas.vault.ScreenTestCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class VideoLibTest : ScreenTestCase() {

    /**
     * Like the vault helper, this waits for the first page's data, not just for the view.
     */
    private fun library(): Pair<androidx.appcompat.app.AppCompatActivity, VideoLibFragment> {
        val activity = home(coach = false)
        val fragment = open(activity, R.id.videoLibFragment) as VideoLibFragment
        waitFor("the first page") { fragment.viewModel.array.value != null }
        return activity to fragment
    }

    @Test
    fun clientBrowsesTheLibraryPageByPageAndRefreshes() {
        val (_, fragment) = library()
        assertEquals("Exercise Library", fragment.requireView().findViewById<TextView>(R.id.title_text_view).text.toString())
        assertEquals(10, titles(fragment).size)
        assertEquals("strength", row(fragment, "Back Squat").findViewById<TextView>(R.id.subtitle_text_view).text.toString())
        // The subtitle text is shown exactly as the server sent it.
        assertEquals("a|b", row(fragment, "Bench Press").findViewById<TextView>(R.id.subtitle_text_view).text.toString())
        assertFalse(row(fragment, "Overhead Press").findViewById<View>(R.id.subtitle_text_view).isShown)
        // A row without a video hides its video button with GONE, not INVISIBLE.
        assertEquals(View.GONE, row(fragment, "Plank").findViewById<View>(R.id.video_button).visibility)
        // Scrolling to the bottom asks for the next page, which is added below.
        val scroll = fragment.requireView().findViewById<NestedScrollView>(R.id.scroll_view)
        // The scroll view gets a fixed 400 px height so its content is taller than it. Scrolling
        // to the content height minus 400 reaches the bottom, for example an offset of 1600 for
        // 2000 px of content.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        scroll.layout(0, 0, 1080, 400)
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
        // The count of 12 is 10 plus the 2 items on page 2, after which loadMoreEnabled turns
        // false.
        waitFor("page 2") { fragment.viewModel.array.value!!.size == 12 }
        assertEquals("Bicep Curl", titles(fragment).last())
        assertFalse(fragment.viewModel.loadMoreEnabled)
        pullToRefresh(fragment)
        // The refresh goes back to page 1 and replaces the list, so the count drops to 10.
        waitFor("page 1 again") { fragment.viewModel.array.value!!.size == 10 }
    }

    @Test
    fun theSearchIsTheServersAndAnEmptyResultStopsPagingQuietly() {
        val (_, fragment) = library()
        val search = fragment.requireView().findViewById<EditText>(R.id.search_edit_text)
        search.setText("press")
        // Both matches fit on one page, so paging turns off.
        waitFor("the results") { titles(fragment) == listOf("Bench Press", "Overhead Press") }
        assertFalse(fragment.viewModel.loadMoreEnabled)
        search.setText("zzz")
        // The wait passes once the empty answer has either cleared pagination or left it at page
        // 1. The check below then confirms that no dialog was raised.
        waitFor("the server's answer") { fragment.viewModel.pagination == null || fragment.viewModel.pagination?.page == 1 }
        assertNull(latestDialogMessage())
        fragment.requireView().findViewById<View>(R.id.clear_search_button).performClick()
        // Clearing the search fetches the unfiltered first page of 10 again.
        waitFor("the whole list") { titles(fragment).size == 10 }
    }

    @Test
    fun tappingARowPlaysItsVideo() {
        val (activity, fragment) = library()
        row(fragment, "Back Squat").performClick()
        val started = nextStarted(activity)!!
        assertEquals(PlayerActivity::class.java.name, started.component?.className)
        // The URL in the "VideoURL" extra is the one in the row's record.
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", started.getStringExtra("VideoURL"))
    }
}
