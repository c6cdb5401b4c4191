/*
 * Exercises the client's profile screen: editing and saving personal details with a picked avatar,
 * applying a theme and a time zone, sending the device push token, and the support and logout
 * buttons. openProfile signs in as the client and navigates to the profile, waiting until its form
 * exists. Results are checked against the fake server's records and dataManager's current user.
 * The time zone test changes process-wide defaults, so the original Java and Joda zones are
 * captured when the test instance is built and restored after each test.
 */
package com.valterel.kahunas.profile

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.viewpager2.widget.ViewPager2
import com.valterel.kahunas.AppTestCase
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.login.LoginActivity
import com.valterel.kahunas.profile.settings.AccountSettingsFragment
import com.valterel.kahunas.startHost
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOUser
import io.gleap.Gleap
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.util.TimeZone

class ProfileTest : AppTestCase() {

    /**
     * Captured per instance; JUnit builds a new instance for each test, so these hold the defaults
     * from before that test ran.
     */
    private val timeZone = TimeZone.getDefault()
    private val jodaZone = DateTimeZone.getDefault()

    @After
    fun restoreTimeZone() {
        TimeZone.setDefault(timeZone)
        DateTimeZone.setDefault(jodaZone)
    }

    private fun openProfile(): ClientActivity {
        signIn(CLIENT_EMAIL, "client-pass")
        val activity = startHost(ClientActivity::class.java)
        Extensions.navigateTo(Extensions.topNavController(activity), R.id.profileFragment)
        waitFor("the profile") { activity.findViewById<View>(R.id.first_name_edit_text) != null }
        return activity
    }

    /**
     * Reads the client's record as the server stored it; the !! fails the test if the record is
     * missing.
     */
    private fun serverUser() = server.userByUuid(CLIENT_UUID)!!

    @Test
    fun personalInformationIsEditedSavedAndShownAfterAReload() {
        val activity = openProfile()
        assertEquals("My Account", activity.findViewById<TextView>(R.id.title_text_view).text.toString())
        // Page 0 of the pager holds the personal information form; page 1 holds the settings that
        // the next test opens.
        assertEquals(0, activity.findViewById<ViewPager2>(R.id.view_pager).currentItem)

        type(activity, R.id.first_name_edit_text, "Christine")
        type(activity, R.id.last_name_edit_text, "Client")
        type(activity, R.id.email_edit_text, "christine@kahunas.example")
        type(activity, R.id.phone_edit_text, "+44 1234")
        activity.findViewById<View>(R.id.edit_avatar_button).performClick()
        // The file must exist before the pick result is delivered; its three bytes are later
        // compared with the server upload.
        val picked = File(context.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Clicking the avatar button should have asked for content to be picked; peeking leaves
        // the request in place for receiveResult.
        val request = shadowOf(activity).peekNextStartedActivityForResult()
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        activity.findViewById<View>(R.id.save_button).performClick()

        waitFor("the reloaded user") { dataManager.currentUser?.first_name == "Christine" }
        // The server keeps first and last name as one name field, "Christine Client", while the
        // reloaded user holds them separately.
        assertEquals("Christine Client", serverUser()["name"].asString)
        assertEquals("+44 1234", dataManager.currentUser?.phone)
        assertEquals("christine@kahunas.example", dataManager.currentUser?.email)
        val avatar = dataManager.currentUser!!.profile!!
        // The avatar's URL ends with the upload's key, so its last path segment finds the stored
        // bytes.
        assertTrue(server.uploads[avatar.substringAfterLast("/")]!!.bytes.contentEquals(byteArrayOf(1, 2, 3)))
        assertTrue(dataManager.currentUser?.token != null)
    }

    @Test
    fun themeAndTimezoneAreAppliedAndKept() {
        val activity = openProfile()
        activity.findViewById<ViewPager2>(R.id.view_pager).currentItem = 1
        waitFor("the settings tab") { activity.findViewById<View>(R.id.theme_spinner) != null }

        // Spinner positions follow the order of TimeZone.getAvailableIDs, so the index of an id is
        // its position.
        activity.findViewById<Spinner>(R.id.timezone_spinner).setSelection(TimeZone.getAvailableIDs().indexOf("Asia/Tokyo"))
        waitFor("the time zone") { TimeZone.getDefault().id == "Asia/Tokyo" }
        assertEquals("Asia/Tokyo", dataManager.getSavedString(AccountSettingsFragment.timezoneKey))
        // The Joda default changes along with the Java one, which the restore above undoes.
        assertEquals("Asia/Tokyo", DateTimeZone.getDefault().id)

        // Position 2 is expected to be the dark theme, saved as "Dark" and applied as night mode
        // yes.
        activity.findViewById<Spinner>(R.id.theme_spinner).setSelection(2)
        waitFor("the theme") { dataManager.getSavedString(KIOThemeManager.appThemeKey) == "Dark" }
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun theDevicesPushTokenIsSentForTheSignedInUser() {
        signIn(CLIENT_EMAIL, "client-pass")
        // The token has to be saved under pushTokenKey before updatePushToken runs, since that
        // call sends whatever is stored there.
        dataManager.saveString("device-token-1", KIOUser.pushTokenKey)
        KIOUser.updatePushToken(context)
        waitFor("the token") { server.collection("push_tokens").size() == 1 }
        val token = server.collection("push_tokens")[0].asJsonObject
        assertEquals("device-token-1", token["token"].asString)
        assertEquals(CLIENT_UUID, token["user_uuid"].asString)
    }

    @Test
    fun supportOpensFeedbackAndLogoutAsksFirst() {
        val activity = openProfile()
        // The count is compared with its value before the click rather than with zero.
        val opened = Gleap.getInstance().openCount
        activity.findViewById<View>(R.id.support_button).performClick()
        assertEquals(opened + 1, Gleap.getInstance().openCount)

        activity.findViewById<View>(R.id.logout_button).performClick()
        waitFor("the question") { latestDialogMessage() == "Are you sure you want to logout?" }
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // The logout question offers Cancel as the neutral button and Logout as the negative one,
        // with no visible positive button.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).visibility != View.VISIBLE)
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).text.toString())
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        waitFor("the question closed") { !dialog.isShowing }
        // Cancelling keeps the signed-in user.
        assertEquals(CLIENT_UUID, dataManager.currentUser?.uuid)

        activity.findViewById<View>(R.id.logout_button).performClick()
        // Waits for a new dialog instance, because the closed one remains the latest until the
        // second click shows another.
        waitFor("the question again") { ShadowAlertDialog.getLatestDialog() != dialog }
        val again = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals("Logout", again.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Logging out clears the current user and starts LoginActivity.
        waitFor("the logout") { dataManager.currentUser == null }
        assertEquals(LoginActivity::class.java.name, nextStarted(activity)?.component?.className)
    }
}
