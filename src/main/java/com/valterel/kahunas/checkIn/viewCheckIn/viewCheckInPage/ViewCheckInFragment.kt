/*
 * Shows one check-in read-only. The creator sets checkIn and qna on the fragment before its view
 * exists, and onViewCreated reads them to fill the date and a list of fields. Each field row nests
 * its own adapter of attachment URLs. Tapping an attachment picks, by file type, whether to play,
 * share or open it through AttachmentsHelper.
 */
package com.valterel.kahunas.checkIn.viewCheckIn.viewCheckInPage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.databinding.ItemCheckInFieldBinding
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.Extensions.getFileIcon
import com.valterel.kahunas.supportingFiles.Extensions.getFileType
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.supportingFiles.model.KIOFormField
import com.valterel.kahunas.supportingFiles.model.KIOUser

/**
 * One check-in as a page: its date and each field's question and answer, with the files sent
 * (a video plays, a document opens, a photo is shared). The Q&A has no date.
 */
class ViewCheckInFragment : Fragment() {
    /**
     * Set by whoever creates the page. checkIn and qna are read once in onViewCreated, so later
     * changes are not shown.
     */
    var currentUser: KIOUser? = null
    var qna: Boolean = false
    var checkIn: KIOCheckIn? = null

    private var attachmentsHelper: AttachmentsHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.view_check_in_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One helper per view, used by the attachment rows to play videos and open documents.
        attachmentsHelper = AttachmentsHelper(this)
        view.findViewById<TextView>(R.id.date_text_view).apply {
            // A null check-in shows an empty date and no fields.
            text = checkIn?.date ?: ""
            visibility = if (qna) View.GONE else View.VISIBLE
        }
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = FieldsAdapter(checkIn?.fields ?: arrayListOf())
    }

    /**
     * Inner, so that its rows' attachment adapters can reach the fragment's attachmentsHelper.
     */
    private inner class FieldsAdapter(val fields: List<KIOFormField>) : RecyclerView.Adapter<FieldsAdapter.FieldHolder>() {
        inner class FieldHolder(val binding: ItemCheckInFieldBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount(): Int = fields.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldHolder =
            FieldHolder(ItemCheckInFieldBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: FieldHolder, position: Int) {
            val field = fields[position]
            // The title falls back from label to name, then to empty.
            holder.binding.titleTextView.text = field.label ?: field.name ?: ""
            // A list answer comes first and is joined, so [Oats, Eggs] shows "Oats, Eggs".
            // Otherwise the string answer gets its unit after a space, so "72" with the unit kg
            // shows "72 kg".
            val answer = field.getArrayValue()?.joinToString(", ") ?: field.stringValue?.let { it + (field.unit?.let { u -> " $u" } ?: "") }
            holder.binding.valueTextView.text = answer ?: ""
            // With no answer, the value line is hidden rather than left blank.
            holder.binding.valueTextView.visibility = if (answer.isNullOrEmpty()) View.GONE else View.VISIBLE
            // A new attachments adapter on each bind. Null attachments give an empty list.
            holder.binding.attachmentsRecycler.adapter = AttachmentsAdapter(field.attachments ?: arrayListOf())
        }
    }

    private inner class AttachmentsAdapter(val urls: List<String>) : RecyclerView.Adapter<AttachmentsAdapter.UrlHolder>() {
        inner class UrlHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int = urls.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UrlHolder =
            UrlHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_answer_attachment, parent, false))

        override fun onBindViewHolder(holder: UrlHolder, position: Int) {
            val url = urls[position]
            holder.itemView.findViewById<TextView>(R.id.name_text_view).apply {
                // The URL's last path segment, e.g. ".../scan.pdf" shows "scan.pdf".
                text = url.substringAfterLast("/")
                setCompoundDrawablesWithIntrinsicBounds(url.getFileIcon(), 0, 0, 0)
            }
            holder.itemView.setOnClickListener {
                // Any file not recognised as a video or a photo is opened as a document.
                when (url.getFileType()) {
                    KIOFileType.Video -> attachmentsHelper?.playVideo(url)
                    // sharePhoto is called on the class and needs only the row's context, not the
                    // fragment's helper.
                    KIOFileType.Photo -> AttachmentsHelper.sharePhoto(url, it.context)
                    else -> attachmentsHelper?.openDoc(url, fileName(url))
                }
            }
        }

        private fun fileName(url: String) = url.substringAfterLast("/")
    }
}
