/*
 * Binds each entry of items, a path string or a KIOAttachment, into a row, deriving a path and a
 * title for either kind. Whether onDelete is given decides the mode for every row: with it, delete
 * buttons show and taps on the row are ignored; without it, tapping a string row plays or opens
 * it. Items are only ever replaced whole, with a full refresh.
 */
package com.valterel.kahunas.viewPlanContainer

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.databinding.ItemFileBinding
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.getFileIcon
import com.valterel.kahunas.supportingFiles.Extensions.getFileType
import com.valterel.kahunas.supportingFiles.Extensions.openDoc
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.uiUtils.Section

/**
 * The documents and videos of a plan, a row each. Viewing, a row opens its document or plays its
 * video; editing (with onDelete), a row has a delete button instead and may also hold files just
 * picked (KIOAttachment).
 */
class DocumentAttachmentsAdapter(var type: Section, var onDelete: ((Int) -> Unit)? = null) :
    RecyclerView.Adapter<DocumentAttachmentsAdapter.FileHolder>() {

    /**
     * Holds String paths and KIOAttachment objects; any other type binds with an empty path.
     */
    var items = ArrayList<Any>()

    class FileHolder(val binding: ItemFileBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileHolder =
        FileHolder(ItemFileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: FileHolder, position: Int) {
        val item = items[position]
        // For an attachment the media path wins over the document's uri.
        val path = (item as? String) ?: (item as? KIOAttachment)?.let { it.miMedia?.mediaPath ?: it.document?.uri?.toString() } ?: ""
        // The document's name, else the path's last segment, e.g. ".../files/plan.pdf" gives
        // "plan.pdf", else the whole path.
        val title = (item as? KIOAttachment)?.document?.name ?: Uri.parse(path).lastPathSegment ?: path
        holder.binding.docTitle.text = title
        holder.binding.docIcon.setImageResource(path.getFileIcon())

        holder.binding.deleteButton.visibility = if (onDelete != null) View.VISIBLE else View.GONE
        // Reads the holder's position at click time, so a row that moved since binding reports
        // where it is now.
        holder.binding.deleteButton.setOnClickListener { onDelete?.invoke(holder.bindingAdapterPosition) }

        holder.binding.docAttachedView.setOnClickListener {
            // KIOAttachment rows do nothing on tap.
            if (onDelete != null || item !is String) return@setOnClickListener
            val context = holder.itemView.context
            if (item.getFileType() == KIOFileType.Video) {
                AttachmentsHelper.playVideo(item, context)
            } else {
                context.getActivity()?.openDoc(item, title)
            }
        }
    }

    fun updateItems(newItems: ArrayList<String>) {
        // Copies the list, so later changes to the caller's list do not reach the adapter;
        // updateArrayItems instead keeps the caller's list itself.
        items = ArrayList(newItems)
        notifyDataSetChanged()
    }

    fun updateArrayItems(newItems: ArrayList<Any>) {
        items = newItems
        notifyDataSetChanged()
    }
}
