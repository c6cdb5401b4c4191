/*
 * Hosts the client check-ins screen: it inflates the layout and, once the view exists, gets the
 * view model and decodes the "user" argument into it. It then builds the provider, which receives
 * that already-filled view model.
 */
package com.valterel.kahunas.checkIn.clientCheckIns

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.google.gson.Gson

class ClientCheckInsFragment : Fragment() {
    private lateinit var viewModel: ClientCheckInsViewModel
    private lateinit var provider: ClientCheckInsProvider

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_client_check_ins, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(ClientCheckInsViewModel::class.java)

        // Gson returns null for a null string, so a missing "user" argument leaves currentUser
        // null.
        viewModel.currentUser.value = Gson().fromJson(arguments?.getString("user"), KIOUser::class.java)

        provider = ClientCheckInsProvider(this, viewModel)
    }
}
