/*
 * Shows vault items in a list and turns taps into actions that depend on each item's type. The
 * host calls init to hand over its fragment and the audio and folder callbacks, sets the move and
 * delete callbacks directly, and replaces the rows with updateItems. A tap on an unavailable item
 * raises an alert instead. Otherwise articles navigate to a text screen, documents and videos go
 * through AttachmentsHelper, and audio items and folders go back to the host. Coaches also get a
 * long-press menu for moving and deleting.
 */
package com.valterel.kahunas.vault

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIOVaultItem
import com.valterel.kahunas.supportingFiles.model.KIOVaultType

class VaultAdapter : RecyclerView.Adapter<VaultAdapter.VaultVideoHolder>() {
    private var array = ArrayList<KIOVaultItem>()
    var audioItemCallback: ((KIOVaultItem) -> Unit)? = null
    var deleteItemCallback: ((KIOVaultItem) -> Unit)? = null
    var moveItemCallback: ((KIOVaultItem) -> Unit)? = null
    var openFolderCallback: ((KIOVaultItem) -> Unit)? = null
    /**
     * Used both for opening items and for showing alerts; while it is null, tapping an article or
     * an unavailable item does nothing.
     */
    var controller: Fragment? = null
    var attachmentsHelper: AttachmentsHelper? = null


    /**
     * Call this before rows are tapped, because it also creates the AttachmentsHelper that
     * documents and videos need from the same fragment.
     */
    fun init(fragment: Fragment?, audioCallback: ((KIOVaultItem) -> Unit)?, folderCallback: ((KIOVaultItem) -> Unit)?) {
        controller = fragment
        attachmentsHelper = AttachmentsHelper(fragment)
        audioItemCallback = audioCallback
        openFolderCallback = folderCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VaultVideoHolder {
        return VaultVideoHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vault_item, parent, false))
    }

    fun updateItems(newArray: ArrayList<KIOVaultItem>?) {
        array.clear()
        // A null list leaves the adapter empty.
        array.addAll(newArray ?: emptyList())
        notifyDataSetChanged()
    }

  override  fun onBindViewHolder(holder: VaultVideoHolder, position: Int) {
        val item = array[position]
        holder.bind(item)
        holder.itemView.setOnClickListener {
            // Only an explicit false blocks the item; null counts as available.
            if (item.is_available == false) {
                showItemUnavailable(item)
                return@setOnClickListener
            }
            openItem(item, controller)
        }
        // The current user is checked at bind time, so a row bound while the user is not a coach
        // gets no long-press menu.
        if (DataManager.shared.currentUser?.isCoach == true) {
            holder.itemView.setOnLongClickListener {
                // Coach-only actions; folders cannot be moved
                val menu = PopupMenu(holder.itemView.context, holder.itemView)
                // Menu ids 1 and 2 are what the click listener below maps to move and delete.
                if (item.type != KIOVaultType.Folder.value) menu.menu.add(0, 1, 1, "Move to Folder")
                menu.menu.add(0, 2, 2, "Delete")
                menu.setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        1 -> moveItemCallback?.invoke(item)
                        2 -> deleteItemCallback?.invoke(item)
                    }
                    true
                }
                menu.show()
                return@setOnLongClickListener true
            }
        }
    }

    private fun openItem(item: KIOVaultItem, fragment: Fragment?) {
        // The activity is derived from the fragment's context; without a fragment there is no
        // activity, and article navigation is skipped.
        val activity: AppCompatActivity? = fragment?.context?.let { getActivity(it) }

        when (item.type) {
            KIOVaultType.Article.value -> {
                // Open article view
                activity?.topNavController()?.navigateTo(
                    R.id.textViewFragment,
                    bundle = bundleOf(
                        "text" to item.article,
                        "title" to (item.vault_name ?: "")
                    )
                )
            }
            KIOVaultType.Document.value -> {
                // Open document view
                item.file?.let { attachmentsHelper?.openDoc(it, item.vault_name ?: "") }
            }
            KIOVaultType.Video.value -> {
                // Play video
                item.file?.let { attachmentsHelper?.playVideo(it) }
            }
            KIOVaultType.Audio.value -> {
                audioItemCallback?.invoke(item)
            }
            KIOVaultType.Folder.value -> {
                openFolderCallback?.invoke(item)
            }
            else -> {
            }
        }
    }

   override fun getItemCount(): Int {
        return array.size
    }

   /**
    * Returning the position gives every row its own view type, so a holder created for one
    * position is not reused for another.
    */
   override fun getItemViewType(position: Int): Int {
        return position
    }

   class VaultVideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
 fun bind(item: KIOVaultItem) {
            itemView.findViewById<TextView>(R.id.title_text_view).text = item.vault_name ?: ""
            itemView.findViewById<ImageView>(R.id.icon_image).setImageResource(item.icon)
            // For a coach the subtitle comes from the first package: for example, title "Gold"
            // with an empty available_in shows "Gold: Available". For anyone else,
            // available_in_days "3 days" shows "Available in 3 days", and a missing or empty value
            // shows "Available Now".
            if (DataManager.shared.currentUser?.isCoach == true && !item.packageInfo.isNullOrEmpty()) {
                val firstPackage = item.packageInfo?.first()
                val availableIn = firstPackage?.available_in?.takeIf { it.isNotEmpty() } ?: "Available"
                itemView.findViewById<TextView>(R.id.date_text_view).text =
                    "${firstPackage?.package_title ?: ""}: $availableIn"
            } else {
                val subtitle = if (item.available_in_days.isNullOrEmpty()) "Now" else "in ${item.available_in_days ?: ""}"
                itemView.findViewById<TextView>(R.id.date_text_view).text = "Available $subtitle"
            }
        }
    }

    fun showItemUnavailable(item: KIOVaultItem) {
        controller?.activity?.let { Extensions.showAlert(it, message = "\"${item.vault_name ?: ""}\" is not available yet") }
    }
}
