package com.valterel.kahunas.viewPlanContainer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.valterel.kahunas.R
import com.valterel.kahunas.uiUtils.Section

/**
 * A diet, workout or supplement plan: arguments "plansSection" (Section), "plan" (JSON) and, for a
 * client's plan, "user" (JSON). Without arguments it reopens the plan that was last kept.
 */
class ViewPlanContainerFragment : Fragment() {

    lateinit var viewModel: ViewPlanContainerViewModel
    var provider: ViewPlanContainerProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_view_plans_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(ViewPlanContainerViewModel::class.java)
        // The arguments are read once; a view rebuilt on return keeps the plan the model holds.
        if (viewModel.type == null) {
            val args = arguments
            if (args?.containsKey("plansSection") == true) {
                setPlan(args)
            } else {
                // When nothing was kept, type stays null and the model stays empty.
                viewModel.restoreData()
            }
        }
        provider = ViewPlanContainerProvider(this, viewModel)

        // A plan picked on the alternate plans screen replaces the one shown.
        val entry = NavHostFragment.findNavController(this).currentBackStackEntry ?: return
        entry.savedStateHandle.getLiveData<Bundle>("backstackbundle").observe(viewLifecycleOwner) { bundle ->
            if (bundle == null) return@observe
            // Removed so the result is handled once and not applied again.
            entry.savedStateHandle.remove<Bundle>("backstackbundle")
            // The new plan opens on its first tab.
            viewModel.currentTab = 0
            setPlan(bundle)
            provider?.loadData()
        }
    }

    private fun setPlan(args: Bundle) {
        // type must be set first, as setCurrentPlanFromJson picks the plan class from it.
        viewModel.type = args.getSerializable("plansSection") as? Section
        // A missing "user" clears any user set before.
        viewModel.setCurrentUserFromJson(args.getString("user"))
        args.getString("plan")?.let { viewModel.setCurrentPlanFromJson(it) }
    }
}
