/*
 * Drives the vault creation screen as a coach and checks what the fake server stores. coachVault
 * opens the vault and waits for its first page; press opens the create screen from a vault button;
 * pick feeds a file through the file popup and an activity result; submitAndConfirm submits,
 * dismisses the success dialog and waits until the vault is current again. Server entries are
 * looked up by name through entry. The tests cover articles, uploads with a package and delayed
 * access, validation order, the size limit, folders, moving, deleting, and a client opening a
 * coach's upload.
 */
package com.valterel.kahunas.vault

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.valterel.kahunas.R
import com.valterel.kahunas.uiUtils.PDFViewFragment
import com.valterel.kahunas.vault.create.CreateVaultFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.io.RandomAccessFile

class CreateVaultTest : ScreenTestCase() {

    /**
     * Returns the host and the vault fragment once its view model holds a first page; later row
     * lookups depend on that list being loaded.
     */
    private fun coachVault(): Pair<AppCompatActivity, VaultViewFragment> {
        val activity = home(coach = true)
        val fragment = open(activity, R.id.vaultViewFragment) as VaultViewFragment
        waitFor("the first page") { fragment.viewModel.array.value != null }
        return activity to fragment
    }

    private fun press(activity: AppCompatActivity, fragment: VaultViewFragment, button: Int): CreateVaultFragment {
        fragment.requireView().findViewById<View>(button).performClick()
        // Both checks are needed, because the fragment becomes current before its view is created
        // and the tests then look up views in it.
        waitFor("the create screen") { current(activity) is CreateVaultFragment && current(activity).view != null }
        return current(activity) as CreateVaultFragment
    }

    /**
     * The first stored vault whose vault_name matches, or null when none does; tests use null to
     * show that nothing was sent.
     */
    private fun entry(name: String) = server.collection("vaults").map { it.asJsonObject }.firstOrNull { it["vault_name"].asString == name }

    private fun submitAndConfirm(activity: AppCompatActivity, create: CreateVaultFragment) {
        create.requireView().findViewById<View>(R.id.submit_button).performClick()
        waitFor("the confirmation") { latestDialogMessage() == "Created successfully" }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button returns to the vault; the wait makes sure that screen's view exists
        // before the test continues.
        waitFor("the vault again") { current(activity) is VaultViewFragment && current(activity).view != null }
    }

    @Test
    fun coachAddsAnArticleAndSeesItFirstOnReturn() {
        val (activity, fragment) = coachVault()
        // Loading one more page brings the list to 13 items before creating, so the new article
        // must still appear first after the return.
        fragment.provider!!.loadMore()
        waitFor("page 1") { fragment.viewModel.array.value!!.size == 13 }
        val create = press(activity, fragment, R.id.add_file_button)
        type(activity, R.id.title_text_field, "Sleep well")
        create.requireView().findViewById<View>(R.id.editor_type_button).performClick()
        // The newline typed here is stored as <br>, as the assertion below checks.
        type(activity, R.id.content_edit_text, "Eight hours.\nEvery night.")
        submitAndConfirm(activity, create)
        assertEquals("Eight hours.<br>Every night.", entry("Sleep well")!!["article"].asString)
        // With no access choice made, the article is available at once, stored as an empty
        // available_in.
        assertEquals("", entry("Sleep well")!!["available_in"].asString)
        val vault = current(activity) as VaultViewFragment
        waitFor("the new item") { titles(vault).firstOrNull() == "Sleep well" }
    }

    @Test
    fun theChecksComeInOrderBeforeAnythingIsSent() {
        val (activity, fragment) = coachVault()
        val create = press(activity, fragment, R.id.add_file_button)
        val submit = create.requireView().findViewById<View>(R.id.submit_button)
        // Each click fixes only the previous complaint, so the messages show the order of the
        // checks: name, then file, then text for the editor type, then link for the video type.
        submit.performClick()
        waitFor("the name check") { latestDialogMessage() == "Name is required" }
        type(activity, R.id.title_text_field, "Something")
        submit.performClick()
        waitFor("the file check") { latestDialogMessage() == "File is required" }
        create.requireView().findViewById<View>(R.id.editor_type_button).performClick()
        submit.performClick()
        waitFor("the text check") { latestDialogMessage() == "Content text is required" }
        create.requireView().findViewById<View>(R.id.video_url_type_button).performClick()
        submit.performClick()
        waitFor("the link check") { latestDialogMessage() == "YouTube/Vimeo link is required" }
        // None of the failed submits created an entry.
        assertNull(entry("Something"))
    }

    private fun pick(activity: AppCompatActivity, create: CreateVaultFragment, file: File) {
        create.requireView().findViewById<View>(R.id.file_view).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Item 2 of the file popup is the one that asks for a file through an activity result.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(2))
        val asked = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Idling runs the work posted by the result, so the file is attached before the test goes
        // on.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun coachUploadsAFileForAPackageInTwoWeeks() {
        val (activity, fragment) = coachVault()
        val create = press(activity, fragment, R.id.add_file_button)
        waitFor("the packages") { create.viewModel?.packages?.value != null }
        // Packages load asynchronously; the list offers All followed by the coach's packages.
        assertEquals(listOf("All", "Gold", "Silver"), create.viewModel!!.packages.value!!.map { it.title })
        val file = File(context.cacheDir, "plan.pdf").apply { writeText("%PDF-1.4 plan") }
        pick(activity, create, file)
        type(activity, R.id.title_text_field, "Training plan")
        // Position 1 of the package spinner is Gold, stored as pkg-gold.
        create.requireView().findViewById<Spinner>(R.id.package_spinner).setSelection(1)
        create.requireView().findViewById<Spinner>(R.id.access_spinner).setSelection(1)
        create.requireView().findViewById<Spinner>(R.id.future_term_spinner).setSelection(1)
        // Idling lets the spinner selections take effect before the term is typed; position 1 on
        // the access and term spinners with 2 typed is stored as "2 weeks".
        shadowOf(android.os.Looper.getMainLooper()).idle()
        type(activity, R.id.future_term_text_field, "2")
        submitAndConfirm(activity, create)
        val saved = entry("Training plan")!!
        assertEquals("document", saved["type"].asString)
        assertEquals("pkg-gold", saved["package"].asString)
        assertEquals("2 weeks", saved["available_in"].asString)
        // The stored file URL serves back exactly the text that was written to the picked file.
        assertEquals("%PDF-1.4 plan", java.net.URL(saved["file"].asString).readText())
    }

    @Test
    fun aTwoPageDocumentTheCoachUploadsOpensForTheClientWithItsPages() {
        val (activity, fragment) = coachVault()
        val create = press(activity, fragment, R.id.add_file_button)
        val file = File(context.cacheDir, "guide.pdf").apply {
            // A minimal PDF whose page tree holds two page objects with a count of 2; the client's
            // viewer must report those two pages.
            writeText("%PDF-1.4\n1 0 obj << /Type /Pages /Kids [2 0 R 3 0 R] /Count 2 >> endobj\n" +
                "2 0 obj << /Type /Page /Parent 1 0 R >> endobj\n3 0 obj << /Type/Page /Parent 1 0 R >> endobj\n%%EOF")
        }
        pick(activity, create, file)
        type(activity, R.id.title_text_field, "Two page guide")
        submitAndConfirm(activity, create)
        // Kept so the test can check that opening the document as the client shows no further
        // dialog.
        val confirmation = ShadowAlertDialog.getLatestDialog()
        val client = home(coach = false)
        val vault = open(client, R.id.vaultViewFragment) as VaultViewFragment
        waitFor("its items") { vault.viewModel.array.value != null }
        row(vault, "Two page guide").performClick()
        // pageCount is 0 until the viewer has loaded the document, and a missing fragment or
        // binding also counts as 0 here.
        waitFor("the pages") { ((current(client) as? PDFViewFragment)?.binding?.activityMainPdfView?.pageCount ?: 0) > 0 }
        assertEquals(2, (current(client) as PDFViewFragment).binding!!.activityMainPdfView.pageCount)
        assertSame(confirmation, ShadowAlertDialog.getLatestDialog())
    }

    @Test
    fun aFileOver500MBIsRefused() {
        val (activity, fragment) = coachVault()
        val create = press(activity, fragment, R.id.add_file_button)
        val file = File(context.cacheDir, "huge.mp4")
        // setLength sizes the file without writing its bytes: 501 × 1,048,576 = 525,336,576 bytes,
        // above the 500 × 1,048,576 = 524,288,000 that the message names.
        RandomAccessFile(file, "rw").use { it.setLength(501L * 1048576) }
        pick(activity, create, file)
        waitFor("the size message") { latestDialogMessage() == "Selected file exceeds the maximum upload size (500MB)" }
        // A refused file is not attached.
        assertNull(create.viewModel!!.attachedFile.value)
        // Deleted because the file is large and sits in the cache directory.
        file.delete()
    }

    @Test
    fun insideAFolderAnItemGetsImmediateAccessWithoutAccessChoices() {
        val (activity, fragment) = coachVault()
        row(fragment, "Nutrition guides").performClick()
        waitFor("the folder") { current(activity) !== fragment && current(activity).view != null }
        val folder = current(activity) as VaultViewFragment
        // Inside a folder the add-folder button is hidden, and the create screen below also hides
        // its access choices.
        assertFalse(folder.requireView().findViewById<View>(R.id.add_folder_button).isShown)
        val create = press(activity, folder, R.id.add_file_button)
        assertFalse(create.requireView().findViewById<View>(R.id.access_view).isShown)
        type(activity, R.id.title_text_field, "Hydration")
        create.requireView().findViewById<View>(R.id.video_url_type_button).performClick()
        type(activity, R.id.video_url_edit_text, "https://youtu.be/dQw4w9WgXcQ")
        submitAndConfirm(activity, create)
        val saved = entry("Hydration")!!
        // The item is stored in the folder it was created in, and available_in stays empty since
        // no access choice exists there.
        assertEquals("f0000000-0000-4000-8000-000000000001", saved["folder_uuid"].asString)
        assertEquals("video", saved["type"].asString)
        assertEquals("", saved["available_in"].asString)
    }

    @Test
    fun coachAddsAFolder() {
        val (activity, fragment) = coachVault()
        val create = press(activity, fragment, R.id.add_folder_button)
        // A folder has no content section, yet it still needs a name.
        assertFalse(create.requireView().findViewById<View>(R.id.add_content_view).isShown)
        create.requireView().findViewById<View>(R.id.submit_button).performClick()
        waitFor("the name check") { latestDialogMessage() == "Name is required" }
        type(activity, R.id.title_text_field, "Recipes")
        submitAndConfirm(activity, create)
        assertEquals("folder", entry("Recipes")!!["type"].asString)
        val vault = current(activity) as VaultViewFragment
        waitFor("the new folder") { titles(vault).firstOrNull() == "Recipes" }
    }

    private fun longPressMenu(fragment: VaultViewFragment, title: String): android.widget.PopupMenu {
        row(fragment, title).performLongClick()
        return ShadowPopupMenu.getLatestPopupMenu()
    }

    @Test
    fun coachMovesAnItemIntoAFolderAndBackToTheVault() {
        val (activity, fragment) = coachVault()
        val menu = longPressMenu(fragment, "Tip 1")
        // Menu item 1 is move; its dialog lists the folders, and picking the first stores that
        // folder's uuid on the item.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(1))
        val choices = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("Nutrition guides", "Coming soon"), (0 until choices.listView.adapter.count).map { choices.listView.adapter.getItem(it).toString() })
        shadowOf(choices).clickOnItem(0)
        waitFor("the move") { entry("Tip 1")!!["folder_uuid"].asString == "f0000000-0000-4000-8000-000000000001" }
        // After the move, the root list reloads without the item.
        waitFor("the reload") { !titles(fragment).contains("Tip 1") }
        row(fragment, "Nutrition guides").performClick()
        waitFor("the folder") { current(activity) !== fragment && current(activity).view != null }
        val folder = current(activity) as VaultViewFragment
        waitFor("its items") { folder.viewModel.array.value != null }
        val inner = longPressMenu(folder, "Tip 1")
        shadowOf(inner).onMenuItemClickListener.onMenuItemClick(inner.menu.findItem(1))
        val back = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // Inside a folder the first choice is the vault itself, which stores an empty folder_uuid
        // and puts the item back at the root.
        assertEquals("The Vault", back.listView.adapter.getItem(0).toString())
        shadowOf(back).clickOnItem(0)
        waitFor("back at the root") { entry("Tip 1")!!["folder_uuid"].asString == "" }
    }

    @Test
    fun coachDeletesAFolderWithItsItemsAfterConfirming() {
        val (_, fragment) = coachVault()
        val menu = longPressMenu(fragment, "Nutrition guides")
        // A folder's menu has no item 1 (move), only item 2 (delete).
        assertNull(menu.menu.findItem(1))
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(2))
        waitFor("the confirmation") { latestDialogMessage() == "All items in it will be deleted.\nOnce deleted, you will not be able to recover." }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the reload") { !titles(fragment).contains("Nutrition guides") }
        // Deleting the folder also removes the items inside it, such as this entry.
        assertNull(entry("Shopping list"))
        val item = longPressMenu(fragment, "Tip 2")
        shadowOf(item).onMenuItemClickListener.onMenuItemClick(item.menu.findItem(2))
        // A single item gets its own confirmation text before it is removed from the server.
        waitFor("the item confirmation") { latestDialogMessage() == "Once deleted, you will not be able to recover this vault." }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the item gone") { entry("Tip 2") == null }
    }
}
