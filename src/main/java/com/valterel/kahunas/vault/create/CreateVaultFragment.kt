/*
 * Hosts the vault-creation screen: it inflates the layout, then in onViewCreated fills a
 * CreateVaultViewModel from the fragment arguments and hands the fragment and that view model to a
 * CreateVaultProvider. The view model's fields are set before the provider is built, so the
 * provider receives them already filled.
 */
package com.valterel.kahunas.vault.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOVaultItem
import com.google.gson.Gson

class CreateVaultFragment : Fragment() {

    var viewModel: CreateVaultViewModel? = null
    var provider: CreateVaultProvider? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.create_vault_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(CreateVaultViewModel::class.java)
        // A missing arguments bundle or a missing isFolder key both give false.
        viewModel?.createFolder = arguments?.getBoolean("isFolder", false) ?: false
        // currentFolder arrives as a JSON string, parsed by Gson into a KIOVaultItem; if parsing
        // throws, the trace is printed and the view model's currentFolder is left unchanged.
        if (arguments != null && arguments?.containsKey("currentFolder") == true) {
            try {
                viewModel?.currentFolder = Gson().fromJson(
                    arguments?.getString("currentFolder"),
                    KIOVaultItem::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        provider = CreateVaultProvider(this, viewModel)
    }
}
