package com.valterel.kahunas

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.ra.fingerprint_auth.FingerprintManager
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import kahunas.server.StandInServer
import androidx.appcompat.app.AppCompatDelegate
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The app against the stand-in server, started once and put back to its seed before each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestCase {
    companion object {
        /**
         * The server starts on first use and is shared by every test in the JVM.
         */
        val server: StandInServer by lazy { StandInServer().start() }

        const val COACH_EMAIL = "coach@kahunas.example"
        const val CLIENT_EMAIL = "client@kahunas.example"
        const val CLIENT_UUID = "c1100000-0000-4000-8000-000000000001"
    }

    @Before
    fun pointAppAtServer() {
        // The reset comes first so each test begins from the seed.
        server.reset()
        server.pointAppHere()
        ApiClient.BASE_URL = server.url
        ApiClient.SOCKET_URL = server.socketUrl
        // Cleared so a sensor result set by one test does not carry into the next.
        FingerprintManager.sensorResult = null
        // AppCompat keeps every activity not destroyed, of earlier tests too, and recreates them all
        // when the night mode changes; those of earlier tests are forgotten here.
        AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
            .let { (it.get(null) as MutableCollection<*>).clear() }
    }

    /** Requests still on their way are let finish, so their replies are dropped with this test's looper and do not land in the next test. */
    @After
    fun letRequestsFinish() {
        // client$delegate is the field Kotlin backs a `by lazy` property with, so this reads
        // ApiHelper's OkHttp client. If the client does not exist yet, reading the value creates
        // it.
        val calls = (ApiHelper::class.java.getDeclaredField("client\$delegate").apply { isAccessible = true }
            .get(null) as Lazy<*>).value as okhttp3.OkHttpClient
        val end = System.currentTimeMillis() + 15000
        // After 15 seconds this stops waiting without failing the test.
        while (calls.dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    /**
     * Runs the main looper until the condition holds, as server replies arrive on other threads.
     * A condition that throws is not met yet; the last throw is the cause when time is up.
     */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // A condition that throws counts as not met.
            val met = runCatching(condition)
            if (met.getOrDefault(false)) return
            // The time is checked after the condition, so it is tried once more after the last
            // idle before timing out.
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what", met.exceptionOrNull())
            Thread.sleep(20)
        }
    }

    /**
     * Null when there is no dialog or when the latest one is not a platform AlertDialog.
     */
    fun latestDialogMessage(): String? =
        (ShadowAlertDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).message?.toString() }

    /**
     * setup runs the activity through create, start and resume.
     */
    fun <T : Activity> start(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    /**
     * This removes the intent it returns, so a second call sees the next one or null.
     */
    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** Signs in as this user through the login screen, and waits for the next screen to be started. */
    fun signIn(email: String, password: String): Intent {
        val login = start(com.valterel.kahunas.login.LoginActivity::class.java)
        type(login, R.id.email_edit_text, email)
        type(login, R.id.password_edit_text, password)
        login.findViewById<android.view.View>(R.id.login_button).performClick()
        var next: Intent? = null
        waitFor("the next screen") { next = nextStarted(login); next != null }
        return next!!
    }

    val dataManager: DataManager
        get() = DataManager.shared

    val context: android.content.Context
        get() = RuntimeEnvironment.getApplication()
}
