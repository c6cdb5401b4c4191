package com.valterel.kahunas

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentFactory
import org.robolectric.Robolectric

/**
 * Starts a home activity. A destination whose fragment class is not in the build yet (the homes and
 * other areas' screens) is shown as an empty fragment, so that the screens under test can be
 * opened through the activity's own nav controller.
 */
fun <T : FragmentActivity> startHost(type: Class<T>, intent: Intent? = null): T {
    val controller = Robolectric.buildActivity(type, intent)
    // The factory has to be set before setup(), because setup() creates the nav host and its first
    // fragment. Any class that fails to instantiate becomes an empty Fragment.
    controller.get().supportFragmentManager.fragmentFactory = object : FragmentFactory() {
        override fun instantiate(classLoader: ClassLoader, className: String): Fragment = try {
            super.instantiate(classLoader, className)
        } catch (e: Fragment.InstantiationException) {
            Fragment()
        }
    }
    return controller.setup().get()
}
