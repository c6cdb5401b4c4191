/*
 * Helpers for Robolectric screen tests. home signs in and sets up the coach or client activity,
 * and must run first because every other helper reads that activity or a fragment shown in it.
 * open navigates the top nav controller and returns the fragment that current then finds, which is
 * the last child of the nav host. titles, row and rows work on that fragment's recycler: titles
 * lays it out at a fixed size so its rows exist as child views, and row depends on that layout.
 * pullToRefresh runs the screen's refresh listener directly, without a swipe gesture.
 */
package com.valterel.kahunas.vault

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.AppTestCase
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.coach.CoachActivity
import com.valterel.kahunas.supportingFiles.Extensions
import org.robolectric.Robolectric

/**
 * Signs in and opens a screen through the nav controller of the activity the user is in. A home
 * screen whose class is not in the build yet is stood in for by an empty fragment.
 */
abstract class ScreenTestCase : AppTestCase() {

    /** The activities home started, for a test that closes them afterwards. */
    val started = ArrayList<org.robolectric.android.controller.ActivityController<out AppCompatActivity>>()

    /**
     * The intent from signIn goes into the controller, and the activity is only created by setup()
     * on the last line. The email and password pair is chosen by the coach flag.
     */
    fun home(coach: Boolean): AppCompatActivity {
        val intent = if (coach) signIn(COACH_EMAIL, "coach-pass") else signIn(CLIENT_EMAIL, "client-pass")
        val controller = if (coach) Robolectric.buildActivity(CoachActivity::class.java, intent)
        else Robolectric.buildActivity(ClientActivity::class.java, intent)
        // The factory has to be installed before setup(), because creating the activity builds the
        // nav host's start fragment, and a factory set afterwards would not be used for it.
        // FragmentFactory.instantiate throws Fragment.InstantiationException when a class cannot
        // be loaded or built, and that is what falls back to a blank Fragment here.
        controller.get().supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                try { super.instantiate(classLoader, className) } catch (e: Fragment.InstantiationException) { Fragment() }
        }
        // The controller is recorded before setup() runs, so it is in the list even if setup()
        // throws.
        started.add(controller)
        return controller.setup().get()
    }

    /**
     * A null args passes no arguments. The wait polls current(), so it ends once the most recently
     * added child of the nav host has a view.
     */
    fun open(activity: AppCompatActivity, destination: Int, args: Bundle? = null): Fragment {
        Extensions.topNavController(activity).navigate(destination, args)
        waitFor("the screen") { current(activity).view != null }
        return current(activity)
    }

    /**
     * The !! throws if the activity has no nav_host_fragment, and last() throws
     * NoSuchElementException when the nav host has no children yet.
     */
    fun current(activity: AppCompatActivity): Fragment =
        activity.supportFragmentManager.findFragmentById(com.valterel.kahunas.R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.last()

    /**
     * This fails with a null or cast error when no refresh listener was set, and with
     * NoSuchFieldException if the private mListener field is absent. Calling onRefresh does not
     * change the spinner state.
     */
    fun pullToRefresh(fragment: Fragment) {
        val layout = fragment.requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(com.valterel.kahunas.R.id.swipe_refresh_layout)
        val listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    fun rows(fragment: Fragment): RecyclerView =
        fragment.requireView().findViewById(com.valterel.kahunas.R.id.recycler_view)

    /** The rows' titles, laid out. */
    fun titles(fragment: Fragment): List<String> {
        // The width is exactly 1080 and the height is unspecified, so the recycler lays out a
        // child for every adapter item instead of only those that fit a screen. For example, 13
        // items give 13 children, which the tests count.
        val recycler = rows(fragment)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        recycler.layout(0, 0, 1080, recycler.measuredHeight)
        return (0 until recycler.childCount).map {
            recycler.getChildAt(it).findViewById<android.widget.TextView>(com.valterel.kahunas.R.id.title_text_view).text.toString()
        }
    }

    /**
     * titles() is called only for its measure and layout side effect. first() returns the earliest
     * row with that exact title and throws NoSuchElementException when none matches.
     */
    fun row(fragment: Fragment, title: String): View {
        titles(fragment)
        val recycler = rows(fragment)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }.first {
            it.findViewById<android.widget.TextView>(com.valterel.kahunas.R.id.title_text_view).text.toString() == title
        }
    }
}
