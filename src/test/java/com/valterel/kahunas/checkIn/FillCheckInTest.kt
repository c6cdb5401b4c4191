/*
 * Tests the client's check-in form screen. It is opened with a KIOCheckInForm JSON that carries
 * only a form id and title, plus isQnA for the initial questionnaire. Each test waits for the list
 * to get rows, types or attaches answers by row position, and submits. It then checks the alert
 * text and what the fake server stored: fields by name, attachments, uploaded bytes and linked
 * records. One test covers the draft kept under FillCheckInViewModel.currentDataKey when the
 * screen is left. Another sets KIOBunnyUploadManager's listener to follow a video's upload
 * progress.
 */
package com.valterel.kahunas.checkIn

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import com.valterel.kahunas.supportingFiles.BunnyLibrary
import com.valterel.kahunas.supportingFiles.BunnyUploadingProgressListener
import com.valterel.kahunas.supportingFiles.KIOBunnyUploadManager
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import java.io.File
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.checkIn.fillCheckIn.FillCheckInViewModel
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FillCheckInTest : ScreenTestCase() {

    /** The arguments the client home's check-in button builds (ClientMainProvider.moveToCheckIn). */
    private fun openCheckIn(formId: String? = dataManager.currentUser?.check_in_form_id, title: String? = dataManager.currentUser?.checkinName) =
        navigate(R.id.fillCheckInFragment, bundleOf("checkInForm" to Gson().toJson(KIOCheckInForm(null, null, null, null, null, formId, title))))

    /** As the home's forced Q&A builds them (ClientMainProvider.moveToInitQnA). */
    private fun openQnA() {
        val user = dataManager.currentUser!!
        navigate(R.id.fillCheckInFragment, bundleOf(
            "checkInForm" to Gson().toJson(KIOCheckInForm(null, null, null, null, null, user.questionnaire_form_id, user.questionnairesname)),
            "isQnA" to true))
    }

    private val list get() = view<RecyclerView>(R.id.recycler_view)

    private fun waitForForm() = waitFor("the form") { (list.adapter?.itemCount ?: 0) > 0 }

    private fun answer(position: Int, text: String) = row(list, position).findViewById<EditText>(R.id.input_text).setText(text)

    private fun submitted() = server.collection("checkins").map { it.asJsonObject }.filter { it["date"].asString.startsWith("20") && it["checkin_name"] != null }

    @Test
    fun clientFillsAndSendsTheWeeklyCheckIn() {
        signInAsClient()
        openCheckIn()
        waitForForm()
        answer(0, "80.9")
        answer(1, "A good week")
        click(R.id.submit_button)
        waitForDialog("Sent successfully")
        pressOk()
        assertNotEquals(R.id.fillCheckInFragment, currentDestination)
        val sent = server.collection("checkins").last().asJsonObject
        // associateBy keys the sent fields by name, so the asserts do not depend on field order.
        val fields = sent.getAsJsonArray("fields").map { it.asJsonObject }.associateBy { it["name"].asString }
        assertEquals("80.9", fields["weight"]!!["value"].asString)
        assertEquals("A good week", fields["feeling"]!!["value"].asString)
        assertEquals(CLIENT_UUID, sent["user_uuid"].asString)
        // A successful send removes the saved draft.
        assertNull(dataManager.getSavedString(FillCheckInViewModel.currentDataKey))
    }

    @Test
    fun clientSendsTheInitialQnAAfterAgreeingToTheTerms() {
        signInAsClient()
        openQnA()
        waitForForm()
        // The Q&A form hides the date and time row.
        assertEquals(android.view.View.GONE, view<android.view.View>(R.id.date_time_view).visibility)
        answer(0, "Get strong")
        click(R.id.submit_button)
        waitForDialog("Please indicate that you have read and agree to the Terms & Conditions")
        pressOk()
        view<CheckBox>(R.id.terms_check_box).isChecked = true
        click(R.id.submit_button)
        waitForDialog("Sent successfully")
        pressOk()
        // The form's welcome video plays once it is sent, over https.
        assertEquals("https://videos.example/welcome.mp4", nextStarted(activity)!!.getStringExtra("VideoURL"))
        val answers = server.collection("qna_answers").map { it.asJsonObject }.single { it["user_uuid"].asString == CLIENT_UUID }
        assertEquals("Get strong", answers.getAsJsonArray("fields")[0].asJsonObject["value"].asString)
        // Sending the Q&A sets the user's initialqa_fill flag to 1 on the server.
        assertEquals(1, server.userByUuid(CLIENT_UUID)!!["initialqa_fill"].asInt)
    }

    @Test
    fun leavingKeepsTheAnswersAsADraftUntilANewFormIsStarted() {
        signInAsClient()
        openCheckIn()
        waitForForm()
        answer(0, "79.5")
        activity.onBackPressed()
        // Back asks whether to keep the answers; the dialog is polled for, then Ok saves them as a
        // draft string.
        waitFor("the save dialog") { (org.robolectric.shadows.ShadowAlertDialog.getLatestDialog() as? android.app.AlertDialog)?.isShowing == true }
        pressOk()
        assertNotEquals(R.id.fillCheckInFragment, currentDestination)
        assertTrue(dataManager.getSavedString(FillCheckInViewModel.currentDataKey)!!.contains("79.5"))

        // Continue: the same form opens with the answer, kept when the form is fetched again.
        openCheckIn()
        waitForForm()
        assertEquals("79.5", row(list, 0).findViewById<EditText>(R.id.input_text).text.toString())

        // Start new form: the home clears the draft first.
        Extensions.topNavController(activity).popBackStack()
        idle()
        // Clears the draft as the home does before opening a new form, so row 0 comes back empty.
        FillCheckInViewModel.clearScreenCache()
        openCheckIn()
        waitForForm()
        assertEquals("", row(list, 0).findViewById<EditText>(R.id.input_text).text.toString())
    }

    @Test
    fun aRequiredFieldIsAskedForFirstThenAnEmptyFormIsRefused() {
        signInAsClient()
        openCheckIn()
        waitForForm()
        click(R.id.submit_button)
        waitForDialog("\"Weight\" is required")
        pressOk()
        Extensions.topNavController(activity).popBackStack()
        idle()
        // This second form, submitted empty, gets the emptiness message rather than a
        // required-field one.
        openCheckIn("f0000000-0000-4000-8000-00000000c002", "Monthly Review")
        waitForForm()
        click(R.id.submit_button)
        waitForDialog("At least one field must be filled out to submit the form")
        // Neither refused send reached the server; checkins keeps its three records.
        assertEquals(3, server.collection("checkins").size())
    }

    /** Picks this file in the system's picker that the field's add button opens. */
    private fun pick(position: Int, file: File) {
        row(list, position).findViewById<Button>(R.id.attach_button).performClick()
        // Robolectric records the picker the attach button started; returning RESULT_OK with a
        // file Uri simulates the user's choice.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    /**
     * Writes size bytes, each 7, so the upload can be checked by its byte count.
     */
    private fun file(name: String, size: Int) = File(context.cacheDir, name).apply { writeBytes(ByteArray(size) { 7 }) }

    @Test
    fun photoAndDocumentAnswersAreUploadedWithTheirProgress() {
        signInAsClient()
        openCheckIn()
        waitForForm()
        answer(0, "80.1")
        pick(6, file("front.jpg", 40000))
        pick(8, file("log.pdf", 3000))
        // The title shows a prefix, a dash and the file name; only the text after the first dash
        // is compared.
        assertEquals("front.jpg", row(list, 6).findViewById<TextView>(R.id.doc_title).text.toString().substringAfter("-"))
        click(R.id.submit_button)
        waitForDialog("Sent successfully")
        val fields = server.collection("checkins").last().asJsonObject.getAsJsonArray("fields").map { it.asJsonObject }.associateBy { it["name"].asString }
        val photoUrl = fields["front_photo"]!!.getAsJsonArray("attachments")[0].asString
        // Uploads are keyed by the URL's last path segment; the stored bytes match the 40000
        // written.
        assertEquals(40000, server.uploads[photoUrl.substringAfterLast("/")]!!.bytes.size)
        assertEquals(1, fields["food_log"]!!.getAsJsonArray("attachments").size())
        // The check-in's photo is now one of the client's progress photos.
        assertTrue(server.collection("progress_photos").any { it.asJsonObject["photo"].asString == photoUrl })
    }

    @Test
    fun aVideoAnswerGoesToTheVideoHostAndTheUploadBarFollowsIt() {
        // The listener is set before the screen opens, so every progress call of the upload is
        // recorded.
        KIOBunnyUploadManager.shared.listener = object : BunnyUploadingProgressListener {
            override fun setProgress(progress: Float, type: BunnyLibrary) { synchronized(progressSeen) { progressSeen.add(progress) } }
        }
        signInAsClient()
        openCheckIn()
        waitForForm()
        answer(0, "80.3")
        pick(7, file("posing.mp4", 20000))
        click(R.id.submit_button)
        waitForDialog("Sent successfully")
        val video = server.collection("bunny_videos").single().asJsonObject
        val fields = server.collection("checkins").last().asJsonObject.getAsJsonArray("fields").map { it.asJsonObject }.associateBy { it["name"].asString }
        assertEquals(video["url"].asString, fields["posing_video"]!!.getAsJsonArray("attachments")[0].asString)
        assertEquals(20000, server.uploads[video["url"].asString.substringAfterLast("/")]!!.bytes.size)
        // The last reported progress is 1f, a finished upload.
        assertEquals(1f, progressSeen.last())
        // Once the send succeeds, no CheckIn upload is left in progress.
        assertFalse(KIOBunnyUploadManager.shared.hasUploadingInProgress(BunnyLibrary.CheckIn))
    }

    /**
     * JUnit creates a new instance for each test, so every test starts with an empty list.
     */
    private val progressSeen = ArrayList<Float>()
}
