/*
 * Loads the client's progress photos by user.uuid and shows their thumbnails in tickable cells.
 * Once exactly two are ticked, the compare button opens a dialog with the two full photos. Ticks
 * are kept as list positions in an insertion-ordered set, so the dialog shows the photos in the
 * order they were ticked. The compare button's visibility is worked out again after every tick
 * change.
 */
package com.valterel.kahunas.checkIn.viewDailyCheckIns.photos

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.valterel.kahunas.databinding.ItemPhotoBinding
import com.valterel.kahunas.databinding.ProgressPhotosFragmentBinding
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOProgressPhotosSubListItem
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse

/**
 * The progress photos tab: the client's photos, newest first. Ticking two and pressing compare
 * shows them side by side.
 */
class ProgressPhotosFragment : Fragment() {
    var user: KIOUser? = null

    private var binding: ProgressPhotosFragmentBinding? = null
    private var photos: List<KIOProgressPhotosSubListItem> = emptyList()
    /**
     * Holds positions in photos, not ids. LinkedHashSet keeps the tick order, which compare uses
     * for left-to-right placement and for the title.
     */
    private val ticked = LinkedHashSet<Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ProgressPhotosFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.photosCompareBtn?.setOnClickListener { compare() }
        showCompare()
        loadData()
    }

    private fun loadData() {
        // Without a user uuid, nothing loads and the list stays empty.
        val uuid = user?.uuid ?: return
        ApiClient.progressPhotos(uuid, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // A missing payload or one that is not an array is caught and treated as no
                // photos.
                photos = try {
                    Gson().fromJson(response?.data?.asJsonArray, Array<KIOProgressPhotosSubListItem>::class.java).toList()
                } catch (e: Exception) {
                    emptyList()
                }
                binding?.photosRecyclerView?.adapter = PhotosAdapter()
            }

            // Any failure whose message contains "found", in any case, is not shown. A null
            // message counts as empty, so it is shown.
            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                // No photos yet is not an error.
                if (!(message ?: "").contains("found", true)) activity?.let { Extensions.showFailureMessage(it, message) }
            }
        })
    }

    private fun showCompare() {
        // Exactly two: with none or one ticked, the button is hidden.
        binding?.photosCompareBtn?.visibility = if (ticked.size == 2) View.VISIBLE else View.GONE
    }

    private fun compare() {
        val context = context ?: return
        val row = LinearLayout(context)
        // Each photo gets an equal share of the width (width 0, weight 1) at a fixed height of 600
        // pixels.
        ticked.map { photos[it] }.forEach { photo ->
            val image = ImageView(context)
            row.addView(image, LinearLayout.LayoutParams(0, 600, 1f))
            Glide.with(context).load(ApiHelper().getUrlWithHeaders(photo.photo)).into(image)
        }
        // The title joins the two photos' dates with a slash, in tick order.
        AlertDialog.Builder(context).setTitle(ticked.joinToString("  /  ") { photos[it].date }).setView(row)
            .setPositiveButton("Close", null).show()
    }

    private inner class PhotosAdapter : RecyclerView.Adapter<PhotosAdapter.PhotoHolder>() {
        inner class PhotoHolder(val binding: ItemPhotoBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount(): Int = photos.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder =
            PhotoHolder(ItemPhotoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
            // The cells load thumbPhotos, while compare loads the full photo.
            Glide.with(holder.binding.imageView).load(ApiHelper().getUrlWithHeaders(photos[position].thumbPhotos)).into(holder.binding.imageView)
            // The listener is removed before isChecked is set, so restoring a recycled cell's tick
            // does not add or remove positions.
            holder.binding.checkBox.setOnCheckedChangeListener(null)
            holder.binding.checkBox.isChecked = position in ticked
            // For example, with 0 and 3 ticked, ticking 5 unticks it at once. That re-enters this
            // listener with checked false, which removes 5 (never added) and leaves the set as it
            // was.
            holder.binding.checkBox.setOnCheckedChangeListener { box, checked ->
                // Two at most: a third tick is refused.
                if (checked && ticked.size >= 2) box.isChecked = false
                else if (checked) ticked.add(position) else ticked.remove(position)
                showCompare()
            }
        }
    }
}
