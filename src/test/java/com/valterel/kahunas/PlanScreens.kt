package com.valterel.kahunas

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.coach.CoachActivity
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * Helpers for the plan screens' tests: the signed-in user's activity, and its nav controller
 * opening a screen with the arguments the app's own callers build.
 */
abstract class PlanScreens : AppTestCase() {
    companion object {
        const val STRENGTH = "a0e10000-0000-4000-8000-000000000001"
        const val HOME_ROUTINE = "a0e10000-0000-4000-8000-000000000002"
        const val PROGRAMME_PDF = "a0e10000-0000-4000-8000-000000000003"
        const val DELOAD = "a0e10000-0000-4000-8000-000000000004"
        const val CONDITIONING = "a0e10000-0000-4000-8000-000000000005"
        const val LEAN_BULK = "d1e70000-0000-4000-8000-000000000001"
        const val MACRO_TARGETS = "d1e70000-0000-4000-8000-000000000002"
        const val DIET_PDF = "d1e70000-0000-4000-8000-000000000003"
        const val LEGACY_DIET = "d1e70000-0000-4000-8000-000000000005"
        const val DAILY_STACK = "50900000-0000-4000-8000-000000000001"
        const val SUPPLEMENT_PDF = "50900000-0000-4000-8000-000000000002"
    }

    /**
     * Signs in and starts the user's activity. Screens that other parts of the app still have to
     * write (the homes) are shown as blank fragments, so the activity's nav host starts.
     */
    fun <T : AppCompatActivity> startSignedIn(email: String, password: String, type: Class<T>): T {
        // Unlike land(), the intent from signIn is not passed; the activity is built without one.
        signIn(email, password)
        val controller: ActivityController<T> = Robolectric.buildActivity(type)
        // Set before setup() so the nav host's first fragment already goes through this factory.
        controller.get().supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                try {
                    super.instantiate(classLoader, className)
                } catch (e: Fragment.InstantiationException) {
                    Fragment()
                }
        }
        return controller.setup().get()
    }

    fun client(): ClientActivity = startSignedIn(CLIENT_EMAIL, "client-pass", ClientActivity::class.java)

    fun coach(): CoachActivity = startSignedIn(COACH_EMAIL, "coach-pass", CoachActivity::class.java)

    fun nav(activity: AppCompatActivity): NavController = Extensions.topNavController(activity)

    /** The fragment the nav host shows. */
    fun shown(activity: AppCompatActivity): Fragment? {
        // Throws if nav_host_fragment is absent or is not a NavHostFragment.
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The current destination's fragment, or null before any has been shown.
        return host.childFragmentManager.primaryNavigationFragment
    }

    /** The bundle the home (and the coach's view of a client) builds to open a plan. */
    fun planArgs(section: Section, plan: String, user: KIOUser?): Bundle = Bundle().apply {
        // The section goes in as a Serializable and the plan as a string.
        putSerializable("plansSection", section)
        putString("plan", plan)
        // The user goes in as its JSON text. A null user becomes the string "null".
        putSerializable("user", Gson().toJson(user))
    }

    /**
     * The same uuid is written as both uuid and planId. Gson drops null map values by default, so
     * a null title leaves the key out.
     */
    fun planJson(uuid: String, title: String? = null): String =
        Gson().toJson(mapOf("uuid" to uuid, "planId" to uuid, "title" to title))

    /**
     * The !! throws when the server holds no user with that uuid. The record is read back through
     * its JSON text.
     */
    fun userRecord(uuid: String): KIOUser =
        Gson().fromJson(server.userByUuid(uuid)!!.toString(), KIOUser::class.java)

    /**
     * By default the plan is opened for the signed-in user. Pass a client's record to open it as
     * the coach's view of that client.
     */
    fun openPlan(activity: AppCompatActivity, section: Section, plan: String, user: KIOUser? = dataManager.currentUser) {
        Extensions.navigateTo(nav(activity), R.id.viewPlanContainerFragment, planArgs(section, plan, user))
    }
}
