/*
 * Shows the coach's home screen and a popup menu that leads to the plan libraries, the vault, the
 * calendar and the profile. onViewCreated creates the fragment-scoped HomeViewModel, hands it and
 * the fragment to HomeProvider, and then wires the menu button. Each popup entry's item id is its
 * index in menuItems, and a tap is mapped back to its title and section through that index.
 */
package com.valterel.kahunas.coach.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.uiUtils.Section

/**
 * The coach home: the client list (HomeProvider), and a menu to the coach's own screens that
 * nothing else opens: the plans library of each kind, the vault and the calendar.
 */
class HomeFragment : Fragment() {

    lateinit var viewModel: HomeViewModel
    private var provider: HomeProvider? = null

    /** The menu's entries: a plans library section, or null for the vault and the calendar. */
    private val menuItems = listOf(
        "Workout Plans" to Section.WorkoutPlans,
        "Diet Plans" to Section.DietPlans,
        "Supplement Plans" to Section.SupplementPlans,
        "Check In Forms" to Section.CheckIns,
        "Q&A Forms" to Section.QnA,
        Section.Vault.title to null,
        Section.Calendar.title to null,
        "Profile" to null
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same model is returned after a configuration change.
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        provider = HomeProvider(this, viewModel)
        view.findViewById<ImageButton>(R.id.menu_button).setOnClickListener { showMenu(it) }
    }

    private fun showMenu(anchor: View) {
        val popup = PopupMenu(anchor.context, anchor)
        // The item id and the order are both the list index; the click listener relies on this to
        // look the entry up again.
        menuItems.forEachIndexed { index, item -> popup.menu.add(0, index, index, item.first) }
        popup.setOnMenuItemClickListener { item ->
            val navController = context?.getActivity()?.topNavController() ?: return@setOnMenuItemClickListener true
            val (title, section) = menuItems[item.itemId]
            // Order matters: an entry with a section goes to the plans list first, and the rest
            // are told apart by title; a title not matched here, such as the calendar's, opens the
            // calendar.
            when {
                section != null -> navController.navigateTo(R.id.plansListFragment, bundleOf("plansSection" to section))
                title == Section.Vault.title -> navController.navigateTo(R.id.vaultViewFragment)
                title == "Profile" -> navController.navigateTo(R.id.profileFragment)
                else -> navController.navigateTo(R.id.calendarMainFragment)
            }
            true
        }
        popup.show()
    }
}
