/*
 * Edits a supplement plan held in the shared view model's currentPlan: its title, its notes and
 * its list of supplements. Text watchers write the title and HTML-encoded notes straight into the
 * plan object, while setData fills the fields and the adapter from that plan. Adding or editing a
 * supplement opens the add-supplement screen. Its result comes back through this back stack
 * entry's saved state under one of two keys, is applied to supplement_details, and the plan is
 * reassigned to currentPlan so that observers see the change.
 */
package com.valterel.kahunas.coach.editPlan.supplement

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.coach.editPlan.EditPlanBaseFragment
import com.valterel.kahunas.supplement.SupplementAdapter
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOSupplement
import com.valterel.kahunas.supportingFiles.model.KIOSupplementPlan
import com.google.gson.Gson

class EditSupplementPlanFragment : EditPlanBaseFragment() {
    companion object {
        /**
         * Key for a newly added supplement. The Pair's second value is not read on this path.
         */
        const val RESULT_FROM_ADD_SUPPLEMENT = "RESULT_FROM_ADD_SUPPLEMENT"
        /**
         * Key for an edited supplement. It is also sent as the "action" argument by
         * editSupplementPressed, and the Pair's second value is the list index to replace.
         */
        const val RESULT_FROM_EDIT_SUPPLEMENT = "RESULT_FROM_EDIT_SUPPLEMENT"
    }

    /**
     * Created with the fragment rather than the view. initUI attaches it to the recycler view, and
     * setData supplies its items.
     */
    val adapter = SupplementAdapter()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_supplement_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Results handed back from the add/edit supplement screen
        val backStackEntry = findNavController().currentBackStackEntry
        if (backStackEntry != null) {
            val savedStateHandle = backStackEntry.savedStateHandle
            // Observed with the back stack entry as owner, so results are delivered only while
            // this destination is at least started. The entry outlives this view, so the observer
            // of an earlier view is removed first and one result is applied once.
            savedStateHandle.getLiveData<Pair<KIOSupplement, Int?>>(RESULT_FROM_ADD_SUPPLEMENT)
                ?.apply { removeObservers(backStackEntry) }
                ?.observe(backStackEntry, Observer<Pair<KIOSupplement, Int?>> { pair ->
                    savedStateHandle.remove<Pair<KIOSupplement, Int?>>(RESULT_FROM_ADD_SUPPLEMENT)
                    // A failure while applying a result is only printed, and the plan keeps any
                    // change made before the exception.
                    try {
                        (viewModel?.currentPlan?.value as? KIOSupplementPlan)?.also {
                            // A plan with no supplement list gets an empty one, so the first added
                            // supplement starts the list.
                            if (it.supplement_details == null)
                                it.supplement_details = arrayListOf()
                            it.supplement_details?.add(pair.first)
                            // Reassigning the same object is what notifies currentPlan observers.
                            // Mutating the list alone does not.
                            viewModel?.currentPlan?.value = it
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
            savedStateHandle.getLiveData<Pair<KIOSupplement, Int?>>(RESULT_FROM_EDIT_SUPPLEMENT)
                ?.apply { removeObservers(backStackEntry) }
                ?.observe(backStackEntry, Observer<Pair<KIOSupplement, Int?>> { pair ->
                    savedStateHandle.remove<Pair<KIOSupplement, Int?>>(RESULT_FROM_EDIT_SUPPLEMENT)
                    try {
                        (viewModel?.currentPlan?.value as? KIOSupplementPlan)?.also {
                            if (it.supplement_details == null)
                                it.supplement_details = arrayListOf()
                            // Replaces the item at the returned index, and a null index falls back
                            // to 0, so the first item is overwritten. An index outside the list
                            // throws, and the catch prints it without changing the plan.
                            it.supplement_details?.set(pair.second ?: 0, pair.first)
                            viewModel?.currentPlan?.value = it
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
        }

    }

    override fun initUI() {
        saveButton = requireView().findViewById<Button>(R.id.save_button)
        titleField = requireView().findViewById<EditText>(R.id.title_input_text)
        notesField = requireView().findViewById<EditText>(R.id.notes_input_text)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)

        recyclerView.adapter = adapter
        // The adapter position passed here is what comes back as the index used by set in the
        // edit-result observer.
        adapter.setClickCallback { item: KIOSupplement, i: Int ->
            editSupplementPressed(item, i)

        }

    }

    override fun initTargets() {
        requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener { view: View? ->

            activity?.onBackPressed()
        }
        saveButton?.setOnClickListener { savePlanPressed() }

        titleField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Writes into the current plan object without reassigning currentPlan, so no observer
            // fires on each keystroke.
            override fun afterTextChanged(s: Editable?) {
                (viewModel?.currentPlan?.value as? KIOSupplementPlan)?.also {
                    it.title = s.toString()
                }
            }

        })


        notesField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // For example, "a < b" followed by a new line and "c" is stored as "a &lt; b<br>c".
            override fun afterTextChanged(s: Editable?) {
                (viewModel?.currentPlan?.value as? KIOSupplementPlan)?.also {
                    // Notes are kept as HTML, escaped and with <br> for line breaks; setData turns
                    // them back through Html.fromHtml, so both sides must agree on the format.
                    it.additional_notes = TextUtils.htmlEncode(s.toString()).replace("\n", "<br>")
                }
            }
        })

        requireView().findViewById<Button>(R.id.add_item_button).setOnClickListener { view: View? ->
            addSupplementPressed()
        }
    }

    override fun setTheme() {
        super.setTheme()
        val color = KIOThemeManager.shared.accentColor()
        color?.also {
            requireView().findViewById<ImageButton>(R.id.back_button).imageTintList =
                ColorStateList.valueOf(it)
            requireView().findViewById<Button>(R.id.add_item_button)?.setBackgroundColor(it)
        }
    }

    override fun setData() {
        super.setData()

        val plan = (viewModel?.currentPlan?.value as? KIOSupplementPlan)

        plan?.also {
            titleField?.setText(plan.title ?: "")
            // Reverses the notes watcher by rendering the stored HTML back into plain text with
            // line breaks. Calling setText also fires both watchers, which write the same values
            // back into the plan.
            notesField?.setText(Html.fromHtml(plan.additional_notes ?: ""))
            // The plan's list is passed to the adapter as is, even when it is null.
            adapter.updateItems(plan.supplement_details)
        }

    }


    private fun editSupplementPressed(item: KIOSupplement, position: Int) {
        val bundle = Bundle()
        bundle.putString("action", RESULT_FROM_EDIT_SUPPLEMENT)
        // The supplement travels as JSON in the arguments, so the other screen works on a
        // deserialized copy. The plan changes only when the result is handed back.
        bundle.putString("supplement", Gson().toJson(item))
        bundle.putInt("position", position)
        context?.getActivity()?.topNavController()?.navigateTo(R.id.addSupplementFragment, bundle)

    }

    private fun addSupplementPressed() {
        // Opens the same destination as editing, but with no arguments, unlike
        // editSupplementPressed, which passes action, supplement and position.
        context?.getActivity()?.topNavController()?.navigateTo(R.id.addSupplementFragment)
    }
}
