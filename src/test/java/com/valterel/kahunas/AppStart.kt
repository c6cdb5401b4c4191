/*
 * Runs the app against a local StandInServer under Robolectric and records what each screen shows.
 * start points ApiClient at the server, launches LaunchActivity and follows whatever activity it
 * starts. That screen's visible texts are printed and it is drawn to a PNG. With an email
 * property, the login form is filled in and submitted, and the main looper is polled until a next
 * activity starts, which is then recorded the same way.
 */
package com.valterel.kahunas

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.valterel.kahunas.supportingFiles.network.ApiClient
import kahunas.server.StandInServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): the stand-in server on a free localhost port, the app pointed at
 * it, the launcher activity started, and each screen it leads to printed and drawn to a PNG. With
 * -Demail= and -Dpassword= it signs in on the login screen and shows the home that follows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val server = StandInServer().start()
        server.pointAppHere()
        // Both URLs are set, so REST and socket traffic reach the local server.
        ApiClient.BASE_URL = server.url
        ApiClient.SOCKET_URL = server.socketUrl
        println("Stand-in server: ${server.url}")

        val launcher = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // If the launcher starts nothing, its own screen is recorded.
        var screen = follow(launcher) ?: launcher
        show(screen, "screenshot")

        val email = System.getProperty("email")
        if (!email.isNullOrEmpty()) {
            screen.findViewById<EditText>(R.id.email_edit_text).setText(email)
            screen.findViewById<EditText>(R.id.password_edit_text).setText(System.getProperty("password") ?: "")
            screen.findViewById<View>(R.id.login_button).performClick()
            // Gives the sign-in up to 15 seconds.
            val end = System.currentTimeMillis() + 15000
            var next: Activity? = null
            while (next == null && System.currentTimeMillis() < end) {
                // Server replies come from other threads and are posted to the main looper, which
                // runs only when idled here.
                shadowOf(Looper.getMainLooper()).idle()
                next = follow(screen)
                Thread.sleep(20)
            }
            // On timeout, the login screen itself is recorded.
            screen = next ?: screen
            show(screen, "screenshot-signed-in")
        }
        server.stop()
    }

    /** The activity that this one started, created and shown, or null. */
    private fun follow(activity: Activity): Activity? {
        val intent: Intent = shadowOf(activity).nextStartedActivity ?: return null
        // The activity is built from the started intent's class name with that same intent, so its
        // extras reach it.
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val next = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return next
    }

    private fun show(activity: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        println("Screen: ${activity.javaClass.simpleName}")
        printTexts(activity.window.decorView)
        val root = activity.window.decorView
        // A view that has not been laid out has size 0, so coerceAtLeast keeps the bitmap at least
        // 1 by 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Saved in the folder named by the "screenshots" property, otherwise in target.
        val file = File(System.getProperty("screenshots") ?: "target", "$name.png")
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // A view that is not visible is skipped together with everything under it.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            // An empty text view prints its hint instead.
            val text = view.text?.toString().orEmpty().ifEmpty { view.hint?.toString().orEmpty() }
            if (text.isNotEmpty()) println("  [${view.javaClass.simpleName}] $text")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
