package com.valterel.kahunas.workout.logbook.exercises

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.google.gson.Gson

/**
 * The logbook's exercise history (argument "user": the client as JSON): the exercise library,
 * searched and paged; an exercise opens the client's history of it.
 */
class ExercisesHistoryFragment : Fragment() {

    lateinit var viewModel: ExercisesHistoryViewModel
    var provider: ExercisesHistoryProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.exercises_history_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so loaded exercises and paging outlive a
        // recreated view.
        viewModel = ViewModelProvider(this)[ExercisesHistoryViewModel::class.java]
        // The client is set anew each time the view is created. A missing or "null" argument
        // leaves it null.
        viewModel.currentUser.value = Gson().fromJson(arguments?.getString("user"), KIOUser::class.java)
        // This is built only after the view exists and the view model holds the client.
        provider = ExercisesHistoryProvider(this, viewModel)
    }
}
