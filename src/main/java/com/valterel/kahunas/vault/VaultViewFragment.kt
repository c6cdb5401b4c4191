/*
 * Hosts a vault screen. It inflates the layout, gets a fragment-scoped VaultViewViewModel and
 * restores the open folder from the "currentFolder" argument when that argument is present. It
 * then hands the fragment and view model to a VaultViewProvider.
 */
package com.valterel.kahunas.vault

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOVaultItem
import com.google.gson.Gson

class VaultViewFragment : Fragment() {

    lateinit var viewModel: VaultViewViewModel
    var provider: VaultViewProvider? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.vault_view_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[VaultViewViewModel::class.java]

        arguments?.let {
            if (it.containsKey("currentFolder")) {
                // The folder arrives as a JSON string; a parse failure is only printed, and
                // currentFolder keeps whatever value the view model already had.
                try {
                    viewModel.currentFolder =
                        Gson().fromJson(it.getString("currentFolder"), KIOVaultItem::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Built last so the folder from the arguments is already on the view model it receives.
        provider = VaultViewProvider(this, viewModel)
    }
}
