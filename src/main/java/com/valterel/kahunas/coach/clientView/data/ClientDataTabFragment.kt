/*
 * Lists a graph for each number field of the client's habit form. `onViewCreated` gives the
 * adapter the user and attaches it. It then fetches the form by the user's `habit_form_id`, keeps
 * the fields whose type is number, and hands them to the adapter as `KIOGraphItem(label, name)`.
 * With no form id, no form, or a failed request, the adapter keeps whatever items it had.
 */
package com.valterel.kahunas.coach.clientView.data

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.valterel.kahunas.databinding.ClientDataTabFragmentBinding
import com.valterel.kahunas.supportingFiles.model.KIOFormField
import com.valterel.kahunas.supportingFiles.model.KIOGraphItem
import com.valterel.kahunas.supportingFiles.model.KIOInputType
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse

/**
 * The data tab: a graph of each number the client logs in the daily habits (the form's number
 * fields), drawn by ClientDataTabAdapter.
 */
class ClientDataTabFragment : Fragment() {
    var user: KIOUser? = null

    private var binding: ClientDataTabFragmentBinding? = null
    /**
     * Created with the fragment rather than the view, so the same adapter is attached again when
     * the view is rebuilt.
     */
    private val adapter = ClientDataTabAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ClientDataTabFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The user is set before the adapter is attached, so the first bind already has it.
        adapter.currentUser = user
        binding?.recyclerView?.adapter = adapter
        val formId = user?.habit_form_id ?: return
        ApiClient.viewDailyCheckInForm(formId, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // A missing or unparsable data array becomes an empty list, which clears the
                // adapter's items.
                val fields = try {
                    Gson().fromJson(response?.data?.asJsonArray, Array<KIOFormField>::class.java).toList()
                } catch (e: Exception) {
                    emptyList()
                }
                // Example: fields Steps (number), Water (number) and Notes (text) give two graph
                // items, Steps and Water, in form order.
                adapter.updateItems(ArrayList(fields.filter { it.type == KIOInputType.number.value }.map { KIOGraphItem(it.label, it.name) }))
            }

            // Without the form there is nothing to draw.
            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
            }
        })
    }
}
