package com.valterel.kahunas.checkIn

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.AppTestCase
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.coach.CoachActivity
import com.valterel.kahunas.supportingFiles.Extensions
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Opens this screens in the signed-in user's activity, through its nav controller, with
 * the arguments the homes build. The homes themselves (the graph's start) are left out: an empty
 * fragment stands at the start, so what a test sees is the screen it opened; an empty fragment
 * also stands for a destination of another area that is not written yet.
 */
abstract class ScreenTestCase : AppTestCase() {
    private val homes = setOf("com.valterel.kahunas.client.ClientMainFragment", "com.valterel.kahunas.coach.home.HomeFragment")

    lateinit var activity: AppCompatActivity
    var controller: ActivityController<out AppCompatActivity>? = null

    /** Closes what a test leaves open, so that no window outlives it. */
    @After
    fun closeScreens() {
        idle()
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        controller?.pause()?.stop()?.destroy()
        idle()
    }

    fun signInAsClient(): AppCompatActivity = open(CLIENT_EMAIL, "client-pass", ClientActivity::class.java)

    fun signInAsCoach(): AppCompatActivity = open(COACH_EMAIL, "coach-pass", CoachActivity::class.java)

    private fun open(email: String, password: String, type: Class<out AppCompatActivity>): AppCompatActivity {
        signIn(email, password)
        val controller = Robolectric.buildActivity(type)
        this.controller = controller
        controller.get().supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className in homes || runCatching { classLoader.loadClass(className) }.isFailure) Fragment()
                else super.instantiate(classLoader, className)
        }
        activity = controller.setup().get()
        return activity
    }

    fun navigate(id: Int, args: Bundle? = null) {
        Extensions.topNavController(activity).navigate(id, args)
        idle()
    }

    fun idle() = waitFor { true }

    /** The fragment the nav host shows. */
    val screen: Fragment
        get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    val currentDestination: Int?
        get() = Extensions.topNavController(activity).currentDestination?.id

    fun <T : View> view(id: Int): T = screen.requireView().findViewById(id)

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /** The row of a list at this position, scrolled into view. */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        var row: View? = null
        waitFor("row $position") {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 2000)
            row = list.findViewHolderForAdapterPosition(position)?.itemView
            row != null
        }
        return row!!
    }

    fun waitForDialog(message: String) {
        try {
            waitFor("the dialog \"$message\"") { latestDialogMessage() == message }
        } catch (e: AssertionError) {
            throw AssertionError("${e.message}; the latest dialog says \"${latestDialogMessage()}\"")
        }
    }

    /** Presses a button of the latest dialog. */
    fun pressDialogButton(which: Int) {
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        idle()
    }

    fun pressOk() = pressDialogButton(DialogInterface.BUTTON_POSITIVE)

    fun clearDialogs() = ShadowAlertDialog.reset()
}
