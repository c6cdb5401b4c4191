/*
 * Covers the sign-in paths against the fake server: routing at launch with and without a saved
 * user, password and fingerprint sign-in, refusals, dev-mode choices, logout on a server message,
 * and the app-access rule. Each test judges the outcome by dataManager's saved user and settings
 * and by the activity started next. Tests that set system properties clear them in a finally
 * block.
 */
package com.valterel.kahunas.login

import android.view.View
import android.widget.RadioButton
import com.ra.fingerprint_auth.FingerprintManager
import com.valterel.kahunas.AppTestCase
import com.valterel.kahunas.LaunchActivity
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.coach.CoachActivity
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTestCase() {

    @Test
    fun startWithNoSavedUserShowsLogin() {
        // With no saved user, LaunchActivity starts LoginActivity and finishes itself.
        val launch = start(LaunchActivity::class.java)
        assertEquals(LoginActivity::class.java.name, nextStarted(launch)?.component?.className)
        assertTrue(launch.isFinishing)
    }

    @Test
    fun clientSignsInAndTheNextStartSkipsLogin() {
        val next = signIn(CLIENT_EMAIL, "client-pass")
        assertEquals(ClientActivity::class.java.name, next.component?.className)
        assertEquals(CLIENT_UUID, dataManager.currentUser?.uuid)
        // The user is now saved, so a fresh launch goes straight to the client home.
        assertEquals(ClientActivity::class.java.name, nextStarted(start(LaunchActivity::class.java))?.component?.className)
    }

    @Test
    fun coachSignsInToTheCoachHome() {
        assertEquals(CoachActivity::class.java.name, signIn(COACH_EMAIL, "coach-pass").component?.className)
        assertTrue(dataManager.currentUser!!.isCoach)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val login = start(LoginActivity::class.java)
        type(login, R.id.email_edit_text, CLIENT_EMAIL)
        type(login, R.id.password_edit_text, "wrong")
        login.findViewById<View>(R.id.login_button).performClick()
        // The dialog shows the server's own message, and no user is saved.
        waitFor("the failure dialog") { latestDialogMessage() == "Invalid email or password" }
        assertNull(dataManager.currentUser)
    }

    @Test
    fun emptyPasswordIsAskedForBeforeCallingTheServer() {
        val login = start(LoginActivity::class.java)
        type(login, R.id.email_edit_text, CLIENT_EMAIL)
        login.findViewById<View>(R.id.login_button).performClick()
        waitFor("the alert") { latestDialogMessage() == "Please enter your email and password" }
        // The alert comes up with no password typed, and lastUsername stays null, so nothing from
        // this attempt is kept.
        assertNull(dataManager.lastUsername)
    }

    @Test
    fun userOfAnotherCoachIsRefused() {
        val login = start(LoginActivity::class.java)
        // The server knows this account, but it belongs to another coach. It is refused with the
        // same message, no user is saved, and no activity starts.
        type(login, R.id.email_edit_text, "olive@elsewhere.example")
        type(login, R.id.password_edit_text, "olive-pass")
        login.findViewById<View>(R.id.login_button).performClick()
        waitFor("the refusal") { latestDialogMessage() == "Invalid email or password" }
        assertNull(dataManager.currentUser)
        assertNull(nextStarted(login))
    }

    @Test
    fun fingerprintSignsInWithTheSavedCredentials() {
        signIn(CLIENT_EMAIL, "client-pass")
        // Signing in first leaves the credentials saved. Logging out clears only the current user.
        dataManager.logoutUser()
        FingerprintManager.sensorResult = true
        val login = start(LoginActivity::class.java)
        login.findViewById<View>(R.id.fingerprint_button).performClick()
        waitFor("the client home") { nextStarted(login)?.component?.className == ClientActivity::class.java.name }
        assertEquals(CLIENT_UUID, dataManager.currentUser?.uuid)
    }

    @Test
    fun fingerprintWithoutASensorSaysSo() {
        signIn(CLIENT_EMAIL, "client-pass")
        dataManager.logoutUser()
        // Here the sensor result is not set to true, so the fingerprint button ends in the
        // no-sensor alert.
        val login = start(LoginActivity::class.java)
        login.findViewById<View>(R.id.fingerprint_button).performClick()
        waitFor("the alert") { latestDialogMessage() == "This device has no fingerprint sensor" }
        assertNull(dataManager.currentUser)
    }

    @Test
    fun devModeChoicesAreSavedAndRestored() {
        System.setProperty("kahunas.devMode", "true")
        System.setProperty("kahunas.server.staging", server.url)
        // The release server is another address, so that the saved choice tells them apart.
        System.clearProperty("kahunas.server")
        try {
            val login = start(LoginActivity::class.java)
            assertEquals(View.VISIBLE, login.findViewById<View>(R.id.dev_mode_view).visibility)
            login.findViewById<RadioButton>(R.id.login_user_type_coach).performClick()
            login.findViewById<RadioButton>(R.id.login_user_server_staging).performClick()
            // In dev mode a uuid is typed in place of email and password.
            type(login, R.id.uuid_edit_text, "c0ac0000-0000-4000-8000-000000000001")
            login.findViewById<View>(R.id.login_button).performClick()
            waitFor("the coach home") { nextStarted(login)?.component?.className == CoachActivity::class.java.name }
            assertEquals("coach", dataManager.devModeUserType)
            // The staging choice is saved as the staging server's address, which here is the fake
            // server's URL.
            assertEquals(server.url, dataManager.devModeServer)

            // A fresh login screen restores both radio choices from what was saved.
            val again = start(LoginActivity::class.java)
            assertTrue(again.findViewById<RadioButton>(R.id.login_user_type_coach).isChecked)
            assertTrue(again.findViewById<RadioButton>(R.id.login_user_server_staging).isChecked)
        } finally {
            System.clearProperty("kahunas.devMode")
            System.clearProperty("kahunas.server.staging")
        }
    }

    @Test
    fun loginAgainMessageLogsTheUserOut() {
        signIn(CLIENT_EMAIL, "client-pass")
        // The test expects the reset server to fail the client call below. It also expects
        // Extensions.showFailureMessage, given that failure's message, to log the user out and
        // open the login screen.
        server.reset()
        val host = start(LoginActivity::class.java)
        ApiClient.client(CLIENT_UUID, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {}
            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                Extensions.showFailureMessage(host, message)
            }
        })
        waitFor("the login screen") { nextStarted(host)?.component?.className == LoginActivity::class.java.name }
        assertNull(dataManager.currentUser)
    }

    @Test
    fun appAccessFollowsTheAppsCoachAndOwners() {
        val provider = start(LoginActivity::class.java).provider!!
        fun user(field: String, value: String) = JsonObject().apply { addProperty(field, value) }
        // The first three cases carry an accepted value in uuid, parent_coach_uuid or coach_uuid.
        // The fourth is let in by its email domain despite a foreign coach_uuid. The fifth, with
        // the same coach_uuid on another domain, is refused.
        val cases = listOf(
            Triple("a@kahunas.example", user("uuid", "c0ac0000-0000-4000-8000-000000000001"), true),
            Triple("b@kahunas.example", user("parent_coach_uuid", "0a000000-0000-4000-8000-000000000009"), true),
            Triple("c@kahunas.example", user("coach_uuid", "c0ac0000-0000-4000-8000-000000000001"), true),
            Triple("x@testers.example", user("coach_uuid", "someone-else"), true),
            Triple("d@kahunas.example", user("coach_uuid", "someone-else"), false)
        )
        for ((email, data, allowed) in cases) {
            // Logs out before each case, so currentUser shows only this case's result. The email
            // is the assert message, so a failing case names itself.
            dataManager.logoutUser()
            provider.checkAppAccess(email, "pw", data)
            assertEquals(email, allowed, dataManager.currentUser != null)
        }
    }
}
