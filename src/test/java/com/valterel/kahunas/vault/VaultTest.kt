/*
 * Tests the vault screen against the test server as a client and as a coach. The cases cover
 * paging, a load-more retry after failure, a refresh racing a load-more, local search, folders,
 * availability labels, and opening items in their viewers or the audio bar. The seeded vault has
 * 13 top-level items. The first page shows 10, and one load-more adds the last 3. Every test
 * starts through vault(), which waits for data as well as a view.
 */
package com.valterel.kahunas.vault

import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOVaultItem
import com.valterel.kahunas.uiUtils.player.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import com.valterel.kahunas.supportingFiles.network.ApiClient

class VaultTest : ScreenTestCase() {

    /**
     * open() waits only for a view, so this also waits for the view model's array. Without that
     * wait, titles() could read an empty list before the first page arrives.
     */
    private fun vault(coach: Boolean = false): Pair<androidx.appcompat.app.AppCompatActivity, VaultViewFragment> {
        val activity = home(coach)
        val fragment = open(activity, R.id.vaultViewFragment) as VaultViewFragment
        waitFor("the first page") { fragment.viewModel.array.value != null }
        return activity to fragment
    }

    @Test
    fun clientBrowsesTheVaultPageByPageFromPageZero() {
        val (_, fragment) = vault()
        assertEquals("The Vault", fragment.requireView().findViewById<TextView>(R.id.title_text_view).text.toString())
        // The first page holds 10 of the 13 items. One loadMore brings the total to 13, after
        // which loadMoreEnabled turns false.
        assertEquals(10, titles(fragment).size)
        assertEquals(listOf("Nutrition guides", "Coming soon", "Welcome to the team"), titles(fragment).take(3))
        assertTrue(fragment.viewModel.loadMoreEnabled)
        assertFalse(fragment.requireView().findViewById<android.view.View>(R.id.add_file_button).isShown)
        fragment.provider!!.loadMore()
        waitFor("the second page") { fragment.viewModel.array.value!!.size == 13 }
        assertEquals("Tip 6", titles(fragment).last())
        // All 13 are shown: paging stops; a pull to refresh starts again from page 0.
        assertFalse(fragment.viewModel.loadMoreEnabled)
        pullToRefresh(fragment)
        // A count back at 10, not 13 or 23, shows that a refresh replaces the list rather than
        // appending to it.
        waitFor("page 0 again") { fragment.viewModel.array.value!!.size == 10 }
    }

    @Test
    fun aLoadMoreThatFailsAsksForTheSamePageAgain() {
        val (_, fragment) = vault()
        ApiClient.BASE_URL = "http://localhost:1" // the server out of reach
        // This loadMore fails because the base URL cannot be reached.
        fragment.provider!!.loadMore()
        letRequestsFinish()
        // Idling the main looper runs the failure handling before the base URL is restored, so the
        // retry below starts from the state the failure left behind.
        shadowOf(Looper.getMainLooper()).idle()
        ApiClient.BASE_URL = server.url
        fragment.provider!!.loadMore()
        // The count reaches 13 only if the retry fetches the page holding items 11 to 13. If the
        // failed call had moved the page forward, the count would stay at 10.
        waitFor("the second page") { fragment.viewModel.array.value!!.size == 13 }
    }

    @Test
    fun aFirstPageAnsweredAfterALoadMoreReplacesTheList() {
        val (_, fragment) = vault()
        pullToRefresh(fragment)
        // After the refresh request ends, its answer stays queued on the main looper until the
        // idle() below.
        letRequestsFinish() // page 0's answer waits on the main thread while the user scrolls down
        fragment.provider!!.loadMore()
        letRequestsFinish()
        // Page 0's answer was queued first. A final count of 13, rather than 10 or 23, shows that
        // it replaced the list and that the load-more page was then added to it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(13, fragment.viewModel.array.value!!.size)
    }

    @Test
    fun searchFiltersLoadedItemsByNameAndLoadsMoreWhenNoneMatch() {
        val (_, fragment) = vault()
        val search = fragment.requireView().findViewById<EditText>(R.id.search_edit_text)
        search.setText("TIP")
        // The filter is case-insensitive and applies only to the 10 loaded items, so "TIP" matches
        // three of them.
        assertEquals(listOf("Tip 1", "Tip 2", "Tip 3"), titles(fragment))
        assertTrue(fragment.requireView().findViewById<android.view.View>(R.id.clear_search_button).isShown)
        search.setText("tip 6")
        // "tip 6" matches none of the loaded items, so the screen loads more until it appears.
        waitFor("the next page") { titles(fragment) == listOf("Tip 6") }
        fragment.requireView().findViewById<android.view.View>(R.id.clear_search_button).performClick()
        // Clearing the search shows every loaded item, which now numbers 13 because the load-more
        // above was kept.
        assertEquals(13, titles(fragment).size)
    }

    @Test
    fun aFolderOpensItsContents() {
        val (activity, fragment) = vault()
        row(fragment, "Nutrition guides").performClick()
        // The identity check is needed because, until the folder's fragment is added, current()
        // still returns the vault fragment, which already has a view.
        waitFor("the folder") { current(activity) !== fragment && current(activity).view != null }
        val folder = current(activity) as VaultViewFragment
        waitFor("its items") { folder.viewModel.array.value != null }
        assertEquals("Nutrition guides", folder.requireView().findViewById<TextView>(R.id.title_text_view).text.toString())
        assertEquals(listOf("Shopping list", "Protein basics"), titles(folder))
    }

    @Test
    fun itemsNotYetAvailableSaySoAndAFolderNotAvailableListsNothing() {
        val (activity, fragment) = vault()
        assertEquals("Available in 3 days", row(fragment, "Advanced programme").findViewById<TextView>(R.id.date_text_view).text.toString())
        assertEquals("Available Now", row(fragment, "Welcome to the team").findViewById<TextView>(R.id.date_text_view).text.toString())
        row(fragment, "Advanced programme").performClick()
        // Tapping a row that is not yet available shows a message naming the item and does not
        // navigate.
        waitFor("the message") { latestDialogMessage() == "\"Advanced programme\" is not available yet" }
        val soon = vaultItem("f0000000-0000-4000-8000-000000000002")
        // A folder is passed to the screen as Gson JSON under "currentFolder". A folder that is
        // not yet available yields an empty list and turns paging off.
        val folder = open(activity, R.id.vaultViewFragment, bundleOf("currentFolder" to Gson().toJson(soon))) as VaultViewFragment
        waitFor("the empty list") { folder.viewModel.array.value?.isEmpty() == true }
        assertFalse(folder.viewModel.loadMoreEnabled)
    }

    @Test
    fun openingAnItemShowsItInItsViewer() {
        val (activity, fragment) = vault()
        row(fragment, "Welcome to the team").performClick()
        // A text item opens textViewFragment, with its body passed in the "text" argument.
        waitFor("the article") { Extensions.topNavController(activity).currentDestination?.id == R.id.textViewFragment }
        assertEquals("Welcome!<br>Start with the guides.", current(activity).arguments?.getString("text"))
        activity.onBackPressed()
        // Going back brings up a new VaultViewFragment instance, which loads its items again, so
        // its array is waited for before rows are read.
        waitFor("the vault") { current(activity).view != null && current(activity) is VaultViewFragment }
        val vault = current(activity) as VaultViewFragment
        waitFor("its items") { vault.viewModel.array.value != null }
        row(vault, "Meal plan").performClick()
        waitFor("the PDF viewer") { Extensions.topNavController(activity).currentDestination?.id == R.id.PDFViewFragment }
        assertEquals("https://files.kahunas.example/vault/meal-plan.pdf", current(activity).arguments?.getString("docUrl"))
        assertEquals("Meal plan", current(activity).arguments?.getString("title"))
        activity.onBackPressed()
        waitFor("the vault") { current(activity).view != null && current(activity) is VaultViewFragment }
        val again = current(activity) as VaultViewFragment
        waitFor("its items") { again.viewModel.array.value != null }
        row(again, "Squat technique").performClick()
        // A video item does not navigate. It starts PlayerActivity with the URL in the "VideoURL"
        // extra.
        val started = nextStarted(activity)!!
        assertEquals(PlayerActivity::class.java.name, started.component?.className)
        assertEquals("https://vimeo.com/76979871", started.getStringExtra("VideoURL"))
    }

    @Test
    fun anAudioPlaysInTheAudioBar() {
        val (_, fragment) = vault()
        val url = "https://files.kahunas.example/vault/meditation.mp3"
        // ShadowMediaPlayer needs MediaInfo registered for a data source before it can prepare it.
        // Here the duration is 1000 ms and the preparation delay is 0.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
            org.robolectric.shadows.util.DataSource.toDataSource(url), org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0))
        row(fragment, "Morning meditation").performClick()
        val bar = fragment.requireView().findViewById<android.view.View>(R.id.jcplayer)
        waitFor("the audio bar") { bar.visibility == android.view.View.VISIBLE }
    }

    /**
     * Reads the raw record with this vault_uuid from the server's "vaults" collection. first()
     * throws if no record has that uuid.
     */
    private fun vaultItem(uuid: String): KIOVaultItem =
        Gson().fromJson(server.collection("vaults").map { it.asJsonObject }.first { it["vault_uuid"].asString == uuid }, KIOVaultItem::class.java)

    @Test
    fun aCoachSeesWhichPackageGivesEachItem() {
        val (_, fragment) = vault(coach = true)
        // A coach sees each item's package and delay, where a client sees "Available in" or
        // "Available Now" text.
        assertEquals("Gold: 3 days", row(fragment, "Advanced programme").findViewById<TextView>(R.id.date_text_view).text.toString())
        assertEquals("All: Available", row(fragment, "Welcome to the team").findViewById<TextView>(R.id.date_text_view).text.toString())
        assertTrue(fragment.requireView().findViewById<android.view.View>(R.id.add_folder_button).isShown)
    }

}
