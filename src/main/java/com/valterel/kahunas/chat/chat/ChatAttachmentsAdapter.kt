/*
 * Shows the pending chat attachments as a list of rows, each with a preview and a delete button. A
 * row shows either a tinted document icon or an image loaded with Glide, depending on the
 * attachment's file type. The caller passes a new list through updateItems, which replaces the
 * adapter's contents and redraws every row. A tap on a row's delete button sends that row's
 * position back through itemDeleteCallback.
 */
package com.valterel.kahunas.chat.chat

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import android.widget.ImageView

/**
 * itemDeleteCallback receives the position of the row whose delete button was tapped; this adapter
 * removes nothing itself.
 */
class ChatAttachmentsAdapter(var itemDeleteCallback: (position: Int) -> Unit) :
    RecyclerView.Adapter<ChatAttachmentsAdapter.AttachmentHolder>() {
    /**
     * Holds the adapter's own list: updateItems clears it and copies the new items in, so later
     * edits to the caller's list show only after updateItems runs again.
     */
    var array = ArrayList<KIOAttachment>()

    class AttachmentHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(item: KIOAttachment, type: KIOFileType) {
            // Documents show the icon and hide the preview; any other type hides the icon and
            // loads item.miMedia?.mediaPath into the preview.
            if (type == KIOFileType.Document) {
                itemView.findViewById<ImageView>(R.id.file_icon).visibility = View.VISIBLE
                // The tint is applied only when accentColor returns a value; otherwise the icon
                // keeps the tint from the layout.
                KIOThemeManager.shared.accentColor()?.let {
                    itemView.findViewById<ImageView>(R.id.file_icon).imageTintList = ColorStateList.valueOf(it)
                }
                itemView.findViewById<ImageView>(R.id.image_view).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.file_icon).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.image_view).visibility = View.VISIBLE
                Glide.with(itemView.context).load(item.miMedia?.mediaPath)
                    .into(itemView.findViewById<ImageView>(R.id.image_view))
            }
        }
    }

    fun updateItems(newArray: ArrayList<KIOAttachment>?) {
        array.clear()
        // A null list leaves the adapter empty.
        array.addAll(newArray ?: ArrayList())
        // Every row is rebound, because no diff is computed between the old list and the new one.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_attachment, parent, false)
        return AttachmentHolder(v)
    }

    override fun onBindViewHolder(holder: AttachmentHolder, position: Int) {
        val item = array[position]
        holder.bind(item, item.fileType)
        // The listener keeps the position from bind time. updateItems rebinds every row, so after
        // each update that position matches the index in array.
        holder.itemView.findViewById<View>(R.id.delete_button).setOnClickListener {
            itemDeleteCallback(position)
        }
    }

    // Each position gets its own view type so holders are not recycled between items
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return array.count()
    }


}
