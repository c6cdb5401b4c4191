/*
 * Builds the whole view once in onCreateView from its arguments and keeps no reference to the
 * binding afterwards. The cardio and logbook buttons are made visible and wired only when "type"
 * is Section.Cardio and the current user is a client. In every other case the buttons stay as the
 * layout sets them.
 */
package com.valterel.kahunas.uiUtils

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.valterel.kahunas.R
import com.valterel.kahunas.databinding.TextViewFragmentBinding
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.google.gson.Gson

/**
 * A titled page of text (arguments "text", which may be HTML, and "title"). With "type" Cardio, a
 * client also gets the cardio log and the workout logbook.
 */
class TextViewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = TextViewFragmentBinding.inflate(inflater, container, false)
        // The compact mode separates block elements with single line breaks; when no text is
        // given, the page is empty.
        binding.contentTextView.text = Html.fromHtml(arguments?.getString("text") ?: "", Html.FROM_HTML_MODE_COMPACT)
        binding.root.findViewById<TextView>(R.id.title_text_view).text = arguments?.getString("title") ?: ""
        binding.root.findViewById<ImageButton>(R.id.back_button).setOnClickListener { activity?.onBackPressed() }

        val user = DataManager.shared.currentUser
        // Deserialising an enum gives back the same constant, so == matches Section.Cardio. A
        // missing user fails the isClient test.
        if (arguments?.getSerializable("type") == Section.Cardio && user?.isClient == true) {
            binding.logCardioButton.visibility = View.VISIBLE
            binding.workoutLogbookButton.visibility = View.VISIBLE
            binding.logCardioButton.setOnClickListener {
                // The cardio log opens with no arguments.
                it.context.getActivity()?.topNavController()?.navigateTo(R.id.logCardioFragment)
            }
            binding.workoutLogbookButton.setOnClickListener {
                // The logbook gets the current user, serialised to JSON, under "user".
                it.context.getActivity()?.topNavController()
                    ?.navigateTo(R.id.workoutLogbookFragment, bundleOf("user" to Gson().toJson(user)))
            }
        }
        return binding.root
    }
}
