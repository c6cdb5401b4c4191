/*
 * Hosts the check-in viewer: it inflates the container layout, fills a view model from the
 * fragment arguments, and then creates the provider with that view model.
 */
package com.valterel.kahunas.checkIn.viewCheckIn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.google.gson.Gson

class ViewCheckInContainerFragment : Fragment() {

    var provider: ViewCheckInContainerProvider? = null
    lateinit var viewModel: ViewCheckInContainerViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_view_check_in_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(ViewCheckInContainerViewModel::class.java)

        // The check-in and the user arrive as JSON strings under "checkIn" and "user"; a missing
        // argument gives a null value.
        viewModel.currentCheckIn.value = Gson().fromJson(arguments?.getString("checkIn"), KIOCheckIn::class.java)
        viewModel.currentUser.value = Gson().fromJson(arguments?.getString("user"), KIOUser::class.java)

        // Defaults to false when there are no arguments.
        viewModel.isQnA = arguments?.getBoolean("isQnA") ?: false

        // Created last, after the view exists and the view model holds the arguments.
        provider = ViewCheckInContainerProvider(this, viewModel)
    }
}
