/*
 * Builds the coach screen by inflating its layout, taking the nav host's controller and giving it
 * `nav_graph` with `homeFragment` as the start. It then runs the base activity's screen-cache
 * check and hands the launch intent to the push handling, in that order.
 */
package com.valterel.kahunas.coach

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.valterel.kahunas.BaseActivity
import com.valterel.kahunas.R
import com.valterel.kahunas.databinding.ActivityCoachBinding

/** The coach's activity: the same screens as the client's, starting at the coach home. */
class CoachActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityCoachBinding.inflate(layoutInflater).root)
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // The start destination is set on the inflated graph before the graph is assigned, because
        // assigning the graph is what navigates to its start.
        navController.graph = navController.navInflater.inflate(R.xml.nav_graph).apply { startDestination = R.id.homeFragment }
        checkScreenCache()
        handlePushNotification(intent)
    }
}
