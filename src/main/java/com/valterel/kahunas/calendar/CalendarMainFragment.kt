/*
 * Hosts the calendar main screen. After the view is inflated, onViewCreated gets the view model,
 * sets its time format, decodes an optional "user" JSON argument and then builds a
 * CalendarMainProvider.
 */
package com.valterel.kahunas.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.google.gson.Gson

class CalendarMainFragment : Fragment() {

    var provider: CalendarMainProvider? = null
    lateinit var viewModel: CalendarMainViewModel
    var selectedUser: KIOUser? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.calendar_main_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(CalendarMainViewModel::class.java)

        viewModel.setTimeFormat(requireContext())

        val bundle = arguments
        // When the arguments lack a "user" key, selectedUser stays null.
        if (bundle?.containsKey("user") == true) {
            selectedUser = Gson().fromJson(bundle?.getString("user"), KIOUser::class.java)
        }

        // This is created last, so viewModel and selectedUser are already assigned when the
        // provider receives this fragment.
        provider = CalendarMainProvider(this, viewModel)
    }
}
