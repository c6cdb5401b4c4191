/*
 * Renders the form as one RecyclerView row per field and writes each answer straight back into
 * that KIOFormField, so the view model's form holds the answers as they are edited. The adapter
 * keeps no copy of the fields and reads them from the view model on each call. onCreateViewHolder
 * picks a layout from a field's type, and onBindViewHolder fills the shared title and marker
 * before handing the row to one of FieldHolder's bind methods. File rows call back to the adapter
 * through notifyItemChanged, so adding or deleting an attachment redraws that row.
 */
package com.valterel.kahunas.checkIn.fillCheckIn

import android.app.DatePickerDialog
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.databinding.ItemFileBinding
import com.valterel.kahunas.databinding.ItemFormInputTextBinding
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.Extensions.getFileIcon
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.supportingFiles.model.KIOFormField
import com.valterel.kahunas.supportingFiles.model.KIOInputType
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * The fields of the view model's current form, each drawn as its type says, writing the answers
 * back into the field: text, textarea and number as text; a date from a picker ("dd MMM, yyyy");
 * dropdown and radio as one option; checkbox as a list of options; photo, video and document as
 * files to upload, picked through the attachments helper.
 */
class FillCheckInAdapter(var viewModel: FillCheckInViewModel, var attachmentsHelper: AttachmentsHelper?) :
    RecyclerView.Adapter<FillCheckInAdapter.FieldHolder>() {

    /**
     * Read afresh on each access. A null form or null content gives an empty list, and
     * getItemCount then returns 0.
     */
    private val fields: List<KIOFormField>
        get() = viewModel.currentCheckIn.value?.content ?: emptyList()

    /** Each row is its own type, so a row's views and listeners never move to another field. */
    override fun getItemViewType(position: Int): Int = position

    override fun getItemCount(): Int = fields.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType is the position, so the layout follows the field at that index. An index out of
        // range falls back to the text layout.
        val layout = when (fields.getOrNull(viewType)?.type) {
            KIOInputType.dropdown.value -> R.layout.item_form_dropdown
            // Radio and checkbox share one layout, and each of their bind methods hides the
            // other's container.
            KIOInputType.radio.value, KIOInputType.checkbox.value -> R.layout.item_form_choices
            KIOInputType.photo.value, KIOInputType.video.value, KIOInputType.document.value -> R.layout.item_form_files
            else -> R.layout.item_form_input_text
        }
        return FieldHolder(inflater.inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: FieldHolder, position: Int) {
        val field = fields[position]
        // An unanswered field takes its default as its value, so the default stays the answer even
        // if the row is never touched.
        if (field.value == null && field.default != null) field.value = field.default
        holder.itemView.findViewById<TextView>(R.id.title_text_view).text = field.label ?: field.dvalue ?: ""
        holder.itemView.findViewById<TextView>(R.id.required_text_view).visibility =
            if (field.required == true || field.optional == true) View.VISIBLE else View.GONE
        when (field.type) {
            KIOInputType.dropdown.value -> holder.bindDropdown(field)
            KIOInputType.radio.value -> holder.bindRadio(field)
            KIOInputType.checkbox.value -> holder.bindCheckboxes(field)
            KIOInputType.photo.value -> holder.bindFiles(field, KIOFileType.Photo)
            KIOInputType.video.value -> holder.bindFiles(field, KIOFileType.Video)
            KIOInputType.document.value -> holder.bindFiles(field, KIOFileType.Document)
            else -> holder.bindText(field)
        }
    }

    inner class FieldHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Kept so that a rebind can remove the previous watcher before setText. Without this, each
         * rebind would add another watcher, and setText would fire the old ones.
         */
        private var watcher: TextWatcher? = null

        fun bindText(field: KIOFormField) {
            val binding = ItemFormInputTextBinding.bind(itemView)
            val input = binding.inputText
            watcher?.let { input.removeTextChangedListener(it) }
            input.setText(field.stringValue ?: "")
            binding.unitTextView.text = field.unit ?: ""
            val hasUnit = !field.unit.isNullOrEmpty()
            binding.unitTextView.visibility = if (hasUnit) View.VISIBLE else View.GONE
            binding.unitSeparator.visibility = if (hasUnit) View.VISIBLE else View.GONE
            when (field.type) {
                // Decimals such as 72.5 can be typed, but the answer is still stored as a string
                // through setStringValue.
                KIOInputType.number.value -> input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                KIOInputType.textarea.value -> {
                    input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    input.minLines = 3
                }
                // A date field takes no typing and opens a picker when tapped. The early return
                // attaches no text watcher, so only pickDate changes the answer.
                KIOInputType.date.value -> {
                    input.isFocusable = false
                    input.setOnClickListener { pickDate(field, input) }
                    return
                }
                else -> input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            }
            watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    field.setStringValue(s?.toString())
                }
            }
            input.addTextChangedListener(watcher)
        }

        private fun pickDate(field: KIOFormField, input: TextView) {
            val format = DateTimeFormat.forPattern("dd MMM, yyyy")
            // The current answer seeds the picker. A null or unparsable value falls back to today.
            val date = try { LocalDate.parse(field.stringValue, format) } catch (e: Exception) { LocalDate() }
            DatePickerDialog(itemView.context, { _, year, month, day ->
                val text = LocalDate(year, month + 1, day).toString("dd MMM, yyyy")
                field.setStringValue(text)
                input.text = text
            }, date.year, date.monthOfYear - 1, date.dayOfMonth).show()
        }

        fun bindDropdown(field: KIOFormField) {
            val spinner = itemView.findViewById<Spinner>(R.id.spinner)
            // The first row is the prompt, which leaves the field unanswered.
            val options = arrayListOf("Select") + (field.getArrayOption() ?: arrayListOf())
            // The old listener is removed before the new adapter and selection are set, so these
            // steps are not reported to it.
            spinner.onItemSelectedListener = null
            spinner.adapter = ArrayAdapter(itemView.context, R.layout.item_spinner, options)
            // No answer, or an answer not among the options (indexOf gives -1), selects the prompt
            // at 0.
            spinner.setSelection(options.indexOf(field.stringValue).coerceAtLeast(0), false)
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Choosing the prompt clears the answer to null rather than storing "Select".
                    if (position == 0) field.value = null else field.setStringValue(options[position])
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }

        fun bindRadio(field: KIOFormField) {
            itemView.findViewById<LinearLayout>(R.id.options_view).visibility = View.GONE
            val recycler = itemView.findViewById<RecyclerView>(R.id.options_recycler_view)
            recycler.visibility = View.VISIBLE
            // Each choice goes to setStringValue, so a radio answer is one string.
            recycler.adapter = RadioInputAdapter(field.getArrayOption() ?: arrayListOf()) { field.setStringValue(it) }
                .apply { selectedText = field.stringValue }
        }

        fun bindCheckboxes(field: KIOFormField) {
            itemView.findViewById<RecyclerView>(R.id.options_recycler_view).visibility = View.GONE
            val optionsView = itemView.findViewById<LinearLayout>(R.id.options_view)
            optionsView.visibility = View.VISIBLE
            // Emptied first, so a rebind does not stack a second set of boxes.
            optionsView.removeAllViews()
            val options = field.getArrayOption() ?: arrayListOf()
            val color = KIOThemeManager.shared.accentColor()
            options.forEach { option ->
                val box = CheckBox(itemView.context)
                box.text = option
                color?.let { box.buttonTintList = android.content.res.ColorStateList.valueOf(it) }
                box.isChecked = field.getArrayValue()?.contains(option) == true
                box.setOnCheckedChangeListener { _, checked ->
                    val chosen = field.getArrayValue() ?: arrayListOf()
                    chosen.remove(option)
                    // For example, with options A, B and C and B stored, ticking A gives [B, A],
                    // and the filter below stores [A, B].
                    if (checked) chosen.add(option)
                    // Kept in the options' order.
                    field.setStringArrayValue(ArrayList(options.filter { chosen.contains(it) }))
                }
                optionsView.addView(box)
            }
        }

        fun bindFiles(field: KIOFormField, type: KIOFileType) {
            val filesView = itemView.findViewById<LinearLayout>(R.id.files_view)
            // Rebuilt from attachmentsToUpload on each bind, so the field's list is the only
            // record of the files picked.
            filesView.removeAllViews()
            field.attachmentsToUpload?.forEachIndexed { index, attachment ->
                val row = ItemFileBinding.inflate(LayoutInflater.from(itemView.context), filesView, true)
                val name = attachment.miMedia?.mediaPath?.substringAfterLast('/') ?: attachment.document?.name ?: ""
                row.docTitle.text = name
                row.deleteButton.visibility = View.VISIBLE
                row.docIcon.setImageResource(name.getFileIcon())
                row.deleteButton.setOnClickListener {
                    // index is fixed at bind time, so the row is redrawn at once to give the
                    // remaining files their new indices.
                    field.deleteAttachment(index)
                    notifyItemChanged(bindingAdapterPosition)
                }
            }
            val attachButton = itemView.findViewById<Button>(R.id.attach_button)
            attachButton.text = when (type) {
                KIOFileType.Photo -> "Add photo"
                KIOFileType.Video -> "Add video"
                else -> "Add document"
            }
            attachButton.setOnClickListener {
                // Without an attachments helper, the button does nothing.
                attachmentsHelper?.attachFile(type) { picked ->
                    if (picked.isNotEmpty()) {
                        // New picks are appended to the files already chosen. An empty pick
                        // changes nothing and skips the redraw.
                        field.attachmentsToUpload = (field.attachmentsToUpload ?: arrayListOf()).apply { addAll(picked) }
                        notifyItemChanged(bindingAdapterPosition)
                    }
                }
            }
        }
    }
}
