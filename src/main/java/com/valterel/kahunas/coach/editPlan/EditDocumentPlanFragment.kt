/*
 * Edits a document-type plan: its title and its list of attached documents. initUI fills the
 * shared view model's attachment list from the current plan only when that list is empty, and then
 * shows it through the adapter. Adding a file appends to that list, and deleting a file removes
 * from it. Deleting also queues String entries in attachmentsToDelete. Every change re-sends the
 * whole list to the adapter. Title edits are written straight into the plan object held by the
 * view model.
 */
package com.valterel.kahunas.coach.editPlan

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.viewPlanContainer.DocumentAttachmentsAdapter

class EditDocumentPlanFragment : EditPlanBaseFragment() {

    /**
     * Created in initUI. It stays null until then, so calls through it before that do nothing.
     */
    var adapter: DocumentAttachmentsAdapter? = null
    var attachmentsHelper: AttachmentsHelper? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_document_plan, container, false)
    }

    override fun initUI() {
        saveButton = requireView().findViewById<Button>(R.id.save_button)
        titleField = requireView().findViewById<EditText>(R.id.title_input_text)
        // This screen has no notes input, so the notes field is set to null.
        notesField = null
        // With no view-model type set, the adapter is built for Section.WorkoutPlans. The delete
        // callback receives the tapped row's position.
        adapter = DocumentAttachmentsAdapter(viewModel?.type ?: Section.WorkoutPlans) {
            deleteDocPressed(it)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The list is seeded only when it is empty, so attachments already held in the view model
        // aren't added a second time when the view is rebuilt.
        if (viewModel?.attachments.isNullOrEmpty()) {
            val attachments = (viewModel?.currentPlan?.value as? KIOPlan)?.attachments
            if (attachments != null) {
                viewModel?.attachments?.addAll(attachments)
            }
        }

        adapter?.updateArrayItems(viewModel?.attachments ?: arrayListOf())
        // The helper is given this fragment, and addFile uses it to pick documents.
        attachmentsHelper = AttachmentsHelper(this)
    }

    override fun initTargets() {
        requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            activity?.onBackPressed()
        }
        saveButton?.setOnClickListener {
            savePlanPressed()
        }
        requireView().findViewById<Button>(R.id.add_item_button)?.let {
            it.setOnClickListener {
                addFile()
            }
        }
        // Each text change overwrites the plan's title in place, so the current value is already
        // in the plan when save is pressed.
        titleField?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                (viewModel?.currentPlan?.value as? KIOPlan)?.let {
                    it.title = s.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun setTheme() {
        super.setTheme()

        KIOThemeManager.shared.accentColor()?.let { tint ->
            requireView().findViewById<ImageButton>(R.id.back_button).imageTintList =
                ColorStateList.valueOf(tint)
            // Both the back button and the add button take the accent colour, and only when the
            // theme manager returns one.
            requireView().findViewById<Button>(R.id.add_item_button).backgroundTintList = ColorStateList.valueOf(tint)
        }
    }

    override fun setData() {
        // Setting the text here also fires the title watcher, which writes the same title back
        // into the plan.
        super.setData()
        (viewModel?.currentPlan?.value as? KIOPlan)?.let { plan ->
            titleField?.setText(plan.title ?: "")
        }
    }

    private fun addFile() {
        // Picked files are appended to the end, and the full list is then passed back to the
        // adapter.
        attachmentsHelper?.attachFile(KIOFileType.Document) { newAttachments ->
            viewModel?.attachments?.addAll(newAttachments)
            adapter?.updateArrayItems(viewModel?.attachments ?: arrayListOf())
        }
    }

    fun deleteDocPressed(position: Int) {
        // Deletion happens only after the user confirms in the alert. Cancel just closes the
        // dialog.
        activity?.let {
            it.showAlert(
                "Delete this document",
                null,
                "Delete",
                { dialog, _ ->
                    dialog.dismiss()
                    deleteDoc(position)
                },
                "Cancel",
                { dialog, _ ->
                    dialog.dismiss()
                })
        }
    }

    fun deleteDoc(position: Int) {
        // The entry is read before removeAt, because removal shifts the list. Only String entries
        // are queued for deletion, and entries of other types are removed from the list without
        // being queued.
        val id = viewModel?.attachments?.get(position) as? String
        if (id != null) {
            viewModel?.attachmentsToDelete?.add(id)
        }
        viewModel?.attachments?.removeAt(position)

        adapter?.updateArrayItems(viewModel?.attachments ?: arrayListOf())
    }

}
