/*
 * Hosts the create-client screen by inflating its layout. Once the view exists, it gets the
 * fragment-scoped `CreateClientViewModel` and builds `CreateClientProvider` with the fragment and
 * that ViewModel.
 */
package com.valterel.kahunas.coach.createClient

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R

/** The coach creates a client with the form CreateClientViewModel builds. */
class CreateClientFragment : Fragment() {
    private lateinit var viewModel: CreateClientViewModel
    var provider: CreateClientProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_create_client, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fragment-scoped, so a rebuilt view reuses the same ViewModel and the data it holds.
        viewModel = ViewModelProvider(this).get(CreateClientViewModel::class.java)
        // Built only here, after the view exists; until then provider is null.
        provider = CreateClientProvider(this, viewModel)
    }
}
