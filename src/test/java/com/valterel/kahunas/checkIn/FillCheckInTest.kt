package com.valterel.kahunas.checkIn

import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.checkIn.fillCheckIn.FillCheckInViewModel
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
        val fields = sent.getAsJsonArray("fields").map { it.asJsonObject }.associateBy { it["name"].asString }
        assertEquals("80.9", fields["weight"]!!["value"].asString)
        assertEquals("A good week", fields["feeling"]!!["value"].asString)
        assertEquals(CLIENT_UUID, sent["user_uuid"].asString)
        assertNull(dataManager.getSavedString(FillCheckInViewModel.currentDataKey))
    }

    @Test
    fun clientSendsTheInitialQnAAfterAgreeingToTheTerms() {
        signInAsClient()
        openQnA()
        waitForForm()
        assertEquals(android.view.View.GONE, view<android.view.View>(R.id.date_time_view).visibility)
        answer(0, "Get strong")
        click(R.id.submit_button)
        waitForDialog("Please indicate that you have read and agree to the Terms & Conditions")
        pressOk()
        view<CheckBox>(R.id.terms_check_box).isChecked = true
        click(R.id.submit_button)
        waitForDialog("Sent successfully")
        val answers = server.collection("qna_answers").single().asJsonObject
        assertEquals("Get strong", answers.getAsJsonArray("fields")[0].asJsonObject["value"].asString)
        assertEquals(1, server.userByUuid(CLIENT_UUID)!!["initialqa_fill"].asInt)
    }
}
