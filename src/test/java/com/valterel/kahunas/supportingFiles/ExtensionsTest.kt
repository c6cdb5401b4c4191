/*
 * Checks helpers in Extensions and the routing done by LaunchActivity: failure dialogs with and
 * without a message, a silent network error, a date string left unchanged, a user of unknown type,
 * and a push landing passed on to the next activity. Dialogs are read through Robolectric's shadow
 * of the latest AlertDialog.
 */
package com.valterel.kahunas.supportingFiles

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import com.valterel.kahunas.AppTestCase
import com.valterel.kahunas.LaunchActivity
import com.valterel.kahunas.login.LoginActivity
import com.valterel.kahunas.supportingFiles.model.KIONotification
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.NotificationType
import com.google.gson.Gson
import io.gleap.Gleap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class ExtensionsTest : AppTestCase() {

    /**
     * Casts the newest dialog; if no dialog has been shown, the cast fails.
     */
    private fun latestDialog() = ShadowAlertDialog.getLatestDialog() as AlertDialog

    @Test
    fun failureMessagesShowTheirOwnTextOrOfferSupport() {
        val activity = start(LoginActivity::class.java)
        Extensions.showFailureMessage(activity, "Plan not saved")
        waitFor { latestDialogMessage() == "Plan not saved" }
        // A given message is shown with no neutral button text; takeIf turns empty text into null,
        // so a missing button and a blank one both pass.
        assertNull(latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL)?.text?.takeIf { it.isNotEmpty() })

        Extensions.showFailureMessage(activity, null)
        // Without a message, a generic text is shown whose positive button opens the feedback
        // screen.
        waitFor { latestDialogMessage() == "Something went wrong.\nPlease contact support for help" }
        val opened = Gleap.getInstance().openCount
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the feedback screen") { Gleap.getInstance().openCount == opened + 1 }
    }

    @Test
    fun aDateInAnotherFormIsShownAsItIs() {
        // with brings the extension into scope; a date already in day/month/year form is returned
        // as given.
        assertEquals("13/12/2026", with(Extensions) { "".toExtendedDateFormat("13/12/2026") })
    }

    @Test
    fun noNetworkIsSilentOutsideDebugBuilds() {
        val activity = start(LoginActivity::class.java)
        // A failure to resolve the host shows no dialog at all.
        Extensions.showFailureMessage(activity, "Unable to resolve host \"kahunas\"")
        waitFor { true }
        assertNull(ShadowAlertDialog.getLatestDialog())
    }

    @Test
    fun aUserWhoIsNeitherCoachNorClientGoesToLogin() {
        // A stored user whose type is neither coach nor client is sent to login.
        dataManager.saveCurrentUser(KIOUser(uuid = "x", user_type = "unknown"))
        val launch = start(LaunchActivity::class.java)
        assertEquals(LoginActivity::class.java.name, nextStarted(launch)?.component?.className)
    }

    @Test
    fun aPushLandingIsHandedOnAsANotification() {
        val intent = Intent(context, LaunchActivity::class.java)
            .putExtra("land_at", """{"category":"Chat","userid":"c1"}""")
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
        // The landing JSON is handed on as a serialized KIONotification in the push_notification
        // extra, with the category becoming its type and userid its sender.
        val json = shadowOf(launch).nextStartedActivity.getStringExtra("push_notification")
        val notification = Gson().fromJson(json, KIONotification::class.java)
        assertEquals(NotificationType.Chat.value, notification.type)
        assertEquals("c1", notification.sender_uuid)
    }
}
