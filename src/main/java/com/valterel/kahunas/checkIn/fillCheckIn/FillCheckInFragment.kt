package com.valterel.kahunas.checkIn.fillCheckIn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm

/**
 * Fills and sends the weekly check-in, or the initial Q&A ("isQnA"). The form comes as JSON under
 * "checkInForm" (its uuid and title); a saved draft of the same form is taken up again.
 */
class FillCheckInFragment : Fragment() {

    private lateinit var viewModel: FillCheckInViewModel

    var completed = false

    var provider: FillCheckInProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fill_check_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(FillCheckInViewModel::class.java)
        // A missing argument means the weekly check-in.
        viewModel.isQnA = arguments?.getBoolean("isQnA") ?: false
        // This runs only when the form is unset, so a view model kept across a rebuilt view keeps
        // its form and answers.
        if (viewModel.currentCheckIn.value == null) {
            val form = Gson().fromJson(arguments?.getString("checkInForm"), KIOCheckInForm::class.java)
            // The draft is loaded before the passed form is applied, so the uuid check below can
            // keep it. The Q&A never reads a draft.
            if (!viewModel.isQnA) viewModel.fetchData()
            // A draft of another form is not this form's answers.
            if (viewModel.currentCheckIn.value?.uuid != form?.uuid) {
                viewModel.currentCheckIn.value = form
            }
        }
        provider = FillCheckInProvider(this, viewModel)
    }

    /** The answers are kept as a draft when the screen is left unsent (the Q&A keeps none). */
    override fun onPause() {
        // completed has to be set once the form is sent, or the sent answers are saved again as a
        // draft.
        if (!completed && !viewModel.isQnA) {
            viewModel.saveData()
        }
        super.onPause()
    }
}
