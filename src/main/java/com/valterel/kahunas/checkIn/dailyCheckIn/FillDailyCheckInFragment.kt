/*
 * Hosts the daily check-in form: it inflates the layout and, once the view exists, obtains the
 * view model and builds the provider that runs the screen. While completed is false, the view
 * model saves the form on every pause and whenever instance state is saved, so the user's input is
 * kept.
 */
package com.valterel.kahunas.checkIn.dailyCheckIn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R

class FillDailyCheckInFragment : Fragment() {

    private lateinit var viewModel: FillDailyCheckInViewModel

    /**
     * Set to true to stop the saves in onPause and onSaveInstanceState.
     */
    var completed = false

    var provider: FillDailyCheckInProvider? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fill_daily_check_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the view model outlives configuration changes.
        viewModel = ViewModelProvider(this).get(FillDailyCheckInViewModel::class.java)
        // Built here rather than in onCreateView because it needs the inflated view.
        provider = FillDailyCheckInProvider(this, viewModel)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Unlike onPause, a failure to save here is caught and printed.
        try {
            if (!completed) {
                viewModel.saveData()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        if (!completed) {
            viewModel.saveData()
        }

        super.onPause()
    }
}
