/*
 * In onCreate, parses the user argument and seeds the shared plansList with a copy of that user's
 * plans, only when the list is not set yet; the plans list screen appends to that same list. The
 * view is handed to AlternateWorkoutPlansProvider, which onDestroy asks to empty the list.
 */
package com.valterel.kahunas.workout.alternatePlans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.google.gson.Gson

/** A client's alternate workout plans; argument "user" (JSON). */
class AlternateWorkoutPlansFragment : Fragment() {

    lateinit var viewModel: AlternateWorkoutPlansViewModel
    var provider: AlternateWorkoutPlansProvider? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(AlternateWorkoutPlansViewModel::class.java)
        // Gson returns null for a null string, so a missing argument leaves currentUser null and
        // the seeded list empty.
        viewModel.currentUser = Gson().fromJson(arguments?.getString("user"), KIOUser::class.java)
        // A null plans list becomes empty, so the copy below and later comparisons always have a
        // list.
        viewModel.currentUser?.let { user -> if (user.workout_plans == null) user.workout_plans = arrayListOf() }
        // Kept when already set, e.g. on return from the plans list, so an appended plan is not
        // replaced by the user's own list.
        if (AlternateWorkoutPlansViewModel.plansList == null) {
            AlternateWorkoutPlansViewModel.plansList = ArrayList(viewModel.currentUser?.workout_plans ?: arrayListOf())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_alternate_workout_plans, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        provider = AlternateWorkoutPlansProvider(this, viewModel)
        // Back from the plans list, a plan the coach added is in the list but not yet the
        // client's: refreshList offers to assign it.
        provider?.refreshList()
    }

    override fun onDestroy() {
        provider?.emptyList()
        super.onDestroy()
    }
}
