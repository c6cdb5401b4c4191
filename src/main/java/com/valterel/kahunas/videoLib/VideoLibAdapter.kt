/*
 * Shows a list of KIOExercise rows, each with a title, tags subtitle, cover image and video
 * button. updateItems replaces the whole backing list and redraws everything. onBindViewHolder
 * fills a row through the holder's bind, then chooses the tap behaviour: with no clickListener a
 * row tap plays the exercise video, and with one set the row tap goes to the listener while only
 * the video button plays the video.
 */
package com.valterel.kahunas.videoLib

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.network.ApiHelper

class VideoLibAdapter : RecyclerView.Adapter<VideoLibAdapter.ExerciseVideoHolder>() {

    /**
     * Read at bind time, so it should be assigned before rows are bound for it to take effect.
     */
    var clickListener: ((KIOExercise) -> Unit)? = null

    class ExerciseVideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: KIOExercise) {
            itemView.findViewById<TextView>(R.id.title_text_view).text = item.name ?: ""
            // Strips one leading and one trailing pipe only when both are present, e.g.
            // "|legs|arms|" becomes "legs|arms" while "legs|" stays as is; null tags stay null and
            // hide the subtitle.
            val tags = item.tags?.removeSurrounding("|", "|")
            if (tags.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.subtitle_text_view).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.subtitle_text_view).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.subtitle_text_view).text = tags
            }

            // With no accent colour the button keeps its layout tint.
            KIOThemeManager.shared.accentColor()?.let {
                itemView.findViewById<ImageButton>(R.id.video_button).imageTintList =
                    ColorStateList.valueOf(
                        it
                    )
            }

            // The image URL goes through ApiHelper so the load request carries its headers.
            Glide.with(itemView.context).load(ApiHelper().getUrlWithHeaders(item.image))
                .into(itemView.findViewById<ImageView>(R.id.cover_image_view))

            // Null or empty video hides the play button but leaves the row tappable.
            if (item.video.isNullOrEmpty()) {
                itemView.findViewById<ImageButton>(R.id.video_button).visibility = View.GONE
            } else {
                itemView.findViewById<ImageButton>(R.id.video_button).visibility = View.VISIBLE
            }
        }

    }

    /**
     * Owned by the adapter; callers' lists are copied in by updateItems rather than kept.
     */
    private val array: ArrayList<KIOExercise> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseVideoHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_exercise_video, parent, false)
        return ExerciseVideoHolder(itemView)
    }

    /**
     * A null list empties the adapter.
     */
    fun updateItems(newArray: ArrayList<KIOExercise>?) {
        array.clear()
        array.addAll(newArray ?: emptyList())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ExerciseVideoHolder, position: Int) {
        holder.bind(array.get(position))
        if (this.clickListener == null) {
            holder.itemView.setOnClickListener {
                // The lambda reads the list at the bound position when tapped, so it plays
                // whatever item sits there at that moment.
                if (array.get(position).video != null) {
                    AttachmentsHelper.playVideo(array.get(position).video!!, holder.itemView.context)
                }
            }
        } else {
            holder.itemView.setOnClickListener {
                clickListener?.invoke(array.get(position))
            }

            holder.itemView.findViewById<ImageButton>(R.id.video_button).setOnClickListener {
                if (array.get(position).video != null) {
                    AttachmentsHelper.playVideo(array.get(position).video!!, holder.itemView.context)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return array.size
    }

    /**
     * Returning the position makes every row its own view type, so a holder is only recycled into
     * the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
