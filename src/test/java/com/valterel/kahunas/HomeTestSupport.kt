package com.valterel.kahunas

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.FragmentNavigator
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.supportingFiles.Extensions
import org.robolectric.Robolectric

/**
 * The homes' tests: the activity a signed-in user lands in, its nav controller, and the rows a
 * list shows. Screens of areas not yet in the build are blank fragments here, so the tests can
 * see that the app went there and with what.
 */
fun <T : Activity> AppTestCase.land(type: Class<T>, email: String, password: String): T {
    // The intent signIn returns is the one the activity is started with, so the activity opens
    // already signed in.
    val intent = signIn(email, password)
    val activity = Robolectric.buildActivity(type, intent).setup().get()
    val nav = nav(activity)
    // This runs after setup(), so the start destination is already built; it only changes
    // destinations navigated to later. Any whose class cannot be loaded becomes a plain Fragment,
    // so tests can still see that the app went there.
    nav.graph.forEach { destination ->
        (destination as? FragmentNavigator.Destination)?.let {
            try {
                Class.forName(it.className)
            } catch (e: ClassNotFoundException) {
                it.setClassName(Fragment::class.java.name)
            }
        }
    }
    return activity
}

fun nav(activity: Activity): NavController = Extensions.topNavController(activity as AppCompatActivity)

/** The destination the user is on and the arguments it was opened with. */
fun shown(activity: Activity): Pair<Int?, Bundle?> =
    nav(activity).currentBackStackEntry.let { it?.destination?.id to it?.arguments }

/** Back, as the user presses it, and the screen below shown again. */
fun back(activity: Activity) {
    activity.onBackPressed()
    // Idling the main looper runs the pending fragment transaction before the test reads the
    // screen.
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
}

/**
 * Only laid-out children are read, not every adapter item. A row without titleId throws.
 */
fun rowTitles(recycler: RecyclerView, titleId: Int): List<String> =
    (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(titleId).text.toString() }

/**
 * Throws NoSuchElementException when no laid-out row has that title.
 */
fun rowWithTitle(recycler: RecyclerView, titleId: Int, title: String): View =
    (0 until recycler.childCount).map { recycler.getChildAt(it) }
        .first { it.findViewById<TextView>(titleId).text.toString() == title }

/** Every text the activity's views show. */
fun shownTexts(activity: Activity): List<String> {
    // Views are walked depth first. EditText and Button are TextViews, so their text is included.
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }
    return texts(activity.window.decorView)
}
