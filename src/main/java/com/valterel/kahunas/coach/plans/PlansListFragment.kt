package com.valterel.kahunas.coach.plans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson

/**
 * The coach's plans library of one section ("plansSection"). With a client ("user", JSON) a picked
 * plan is assigned to that client; with "addtolist" it is added to the alternate workout plans.
 */
class PlansListFragment : Fragment() {

    lateinit var viewModel: PlansViewModel
    var provider: PlansListProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_plans_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[PlansViewModel::class.java]
        // A missing or non-Section argument leaves the type null.
        viewModel.type = arguments?.getSerializable("plansSection") as? Section
        // A missing "addtolist" reads as false; the value is null only when there are no arguments
        // at all.
        viewModel.addToList = arguments?.getBoolean("addtolist")
        viewModel.assignToUser = arguments?.getString("user")?.let { Gson().fromJson(it, KIOUser::class.java) }
        // Built last, so the section and mode are already in the view model when it starts.
        provider = PlansListProvider(this, viewModel)
    }
}
