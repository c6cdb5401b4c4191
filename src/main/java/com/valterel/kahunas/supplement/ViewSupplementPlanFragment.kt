/*
 * Lists the plan's supplements through a SupplementAdapter and shows its additional notes as HTML,
 * hiding the notes section when there are none. A null plan gives an empty list and hidden notes.
 */
package com.valterel.kahunas.supplement

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.valterel.kahunas.databinding.FagmentViewSupplementPlanBinding
import com.valterel.kahunas.supportingFiles.model.KIOSupplementPlan

/** A supplement plan's page: its supplements, then its notes. */
class ViewSupplementPlanFragment(var plan: KIOSupplementPlan? = null) : Fragment() {

    private var binding: FagmentViewSupplementPlanBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FagmentViewSupplementPlanBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.recyclerView.adapter = SupplementAdapter().apply { updateItems(plan?.supplement_details) }
        val notes = plan?.additional_notes
        binding.notesView.visibility = if (notes.isNullOrEmpty()) View.GONE else View.VISIBLE
        // HTML folds line breaks into spaces, so each newline becomes <br> first to keep the
        // notes' lines; for example, "a", a newline and "b" show as two lines.
        binding.notesTextView.text = Html.fromHtml((notes ?: "").replace("\n", "<br>"))
    }
}
