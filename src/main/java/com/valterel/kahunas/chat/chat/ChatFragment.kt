package com.valterel.kahunas.chat.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser

/**
 * The conversation with one user; the partner comes from the "user" argument as a JSON-encoded
 * KIOUser.
 */
class ChatFragment : Fragment() {

    lateinit var viewModel: ChatViewModel
    var provider: ChatProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[ChatViewModel::class.java]

        // The partner is set (not posted) before the provider is built, which loads nothing
        // without it.
        arguments?.getString("user")?.let {
            try {
                // Malformed JSON is only logged; the partner then stays unset.
                viewModel.currentUser.value = Gson().fromJson(it, KIOUser::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        provider = ChatProvider(this, viewModel)
    }

    override fun onDestroyView() {
        // The socket lives with the view. It is closed here and opened again by the provider built
        // in the next onViewCreated.
        provider?.deinitSocket()
        super.onDestroyView()
    }
}
