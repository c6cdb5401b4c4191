/*
 * Runs the vault screen for its fragment. On construction it finds the fragment's views and sets
 * up a three-column grid whose adapter callbacks either play an audio item in the embedded player
 * or open a folder as a new vault screen. It also tints the controls with the accent color and
 * shows the add buttons by role. updateList narrows each list the fragment supplies by the current
 * search text before passing it to the adapter.
 */
package com.valterel.kahunas.vault

import android.content.res.ColorStateList
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.setCursorColor
import com.valterel.kahunas.supportingFiles.model.KIOVaultItem
import com.example.jean.jcplayer.JcPlayerManagerListener
import com.example.jean.jcplayer.general.JcStatus
import com.example.jean.jcplayer.model.JcAudio
import com.example.jean.jcplayer.view.JcPlayerView
import com.google.gson.Gson

/**
 * Construct only once the fragment's view exists; init calls initUI, which dereferences
 * controller.view with !! and throws if it is null.
 */
class VaultViewPresenter(var controller: VaultViewFragment) {

    var adapter: VaultAdapter = VaultAdapter()

    // UI variables
    var searchTextField: EditText? = null
    var clearButton: ImageButton? = null
    var itemsRecycler: RecyclerView? = null
    var scrollView: NestedScrollView? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var audioPlayer: JcPlayerView? = null
    var addFileButton: ImageButton? = null
    var addFolderButton: ImageButton? = null

    init {
        initUI()
    }

    /**
     * Initializes the UI elements and sets up the RecyclerView adapter and layout manager.
     * It also handles button visibility based on the user's role and the current folder.
     */
    private fun initUI() {

        val currentFolder =  controller.viewModel.currentFolder
        // Falls back to "The Vault" when the view model has no current folder, which is the root
        // listing.
        controller.view!!.findViewById<TextView>(R.id.title_text_view).text = currentFolder?.vault_name ?: "The Vault"

        searchTextField = controller.view!!.findViewById<EditText>(R.id.search_edit_text)
        clearButton = controller.view!!.findViewById<ImageButton>(R.id.clear_search_button)
        scrollView = controller.view!!.findViewById<NestedScrollView>(R.id.scroll_view)
        itemsRecycler = controller.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        audioPlayer = controller.view!!.findViewById<JcPlayerView>(R.id.jcplayer)
        addFileButton = controller.view!!.findViewById<ImageButton>(R.id.add_file_button)
        addFolderButton = controller.view!!.findViewById<ImageButton>(R.id.add_folder_button)

        // Routes the adapter's two callbacks to playAudioItem and openFolder respectively.
        adapter.init(controller, { item -> playAudioItem(item) }, { item -> openFolder(item) }  )
        itemsRecycler?.adapter = adapter
        itemsRecycler?.layoutManager = GridLayoutManager(controller.context, 3)

        swipeRefreshLayout = controller.view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)

        // Runs after the button fields are assigned, because setTheme tints them; called earlier,
        // those null fields would leave the buttons untinted.
        setTheme()

        // Non-coaches, or a missing user, see neither add button; coaches can add files anywhere,
        // but folder creation is offered only at the root, where currentFolder is null.
        if (DataManager.shared.currentUser?.isCoach == true) {
            addFileButton?.visibility = View.VISIBLE

            if (currentFolder == null) {
                addFolderButton?.visibility = View.VISIBLE
            } else {
                addFolderButton?.visibility = View.GONE
            }
        } else {
            addFileButton?.visibility = View.GONE
            addFolderButton?.visibility = View.GONE
        }
    }

    /**
     * Updates the RecyclerView with a filtered list of Vault items based on the search query.
     *
     * @param array The full list of Vault items to be used for filtering.
     */
    fun updateList(array: ArrayList<KIOVaultItem>?) {
        // Empty or missing search text passes the list through unchanged, even when it is null.
        if (searchTextField?.text.isNullOrEmpty()) {
            adapter.updateItems(array)
        } else {
            // Case-insensitive substring match on vault_name, so the query "abc" keeps "My ABC
            // notes"; items with a null name are dropped.
            val filteredList = array?.filter { it.vault_name?.contains(searchTextField?.text.toString(), ignoreCase = true) == true}
            adapter.updateItems(ArrayList(filteredList ?: emptyList()))

            // If the filtered list is missing or empty, load more items
            if (filteredList == null || filteredList.isEmpty()) {
                controller.provider?.loadMore()
            }
        }

    }

    /**
     * Opens the same vault destination again, passing the folder as JSON under "currentFolder"; it
     * does nothing if the context, activity or nav controller is missing.
     */
    private fun openFolder(item: KIOVaultItem) {

        controller.context?.let {
            it.getActivity()?.let {
                it.topNavController()?.let {
                    val bundle = bundleOf("currentFolder" to Gson().toJson(item))
                    it.navigateTo(R.id.vaultViewFragment, bundle)
                }
            }
        }
    }

    /**
     * Only items with a file play; file is the audio URL and vault_name the title, with "" when
     * the name is null.
     */
    private fun playAudioItem(item: KIOVaultItem) {
        item.file?.let {
            audioPlayer?.playAudio(JcAudio.createFromURL(item.vault_name ?: "", it))

            // The player shows itself when audio is prepared or continues, and hides on
            // completion, stop or error.
            audioPlayer?.setJcPlayerManagerListener(object: JcPlayerManagerListener {

                    override fun onCompletedAudio() {
                        audioPlayer?.visibility = View.GONE
                    }

                    override fun onContinueAudio(status: JcStatus) {
                        audioPlayer?.visibility = View.VISIBLE
                    }

                    override fun onJcpError(error: Throwable) {
                        audioPlayer?.visibility = View.GONE
                    }

                    override fun onPaused(status: JcStatus) {
                    }

                    override fun onPlaying(status: JcStatus) {
                    }

                    override fun onPreparedAudio(status: JcStatus) {
                        audioPlayer?.visibility = View.VISIBLE
                    }

                    override fun onStopped(status: JcStatus) {
                        audioPlayer?.visibility = View.GONE
                    }

                    override fun onTimeChanged(status: JcStatus) {
                    }
                })


        }
    }

    /**
     * Only empties the field; the list is filtered by this text the next time updateList runs.
     */
    fun clearViews() {
        searchTextField?.setText("")
    }

    /**
     * Does nothing when the theme has no accent color; the back button is looked up here because
     * it is not kept in a field.
     */
    fun setTheme() {
        KIOThemeManager.shared.accentColor()?.let{
            searchTextField?.setCursorColor(controller.requireContext(), it)
            controller.view!!.findViewById<ImageButton>(R.id.back_button).imageTintList = ColorStateList.valueOf(it)
            addFileButton?.imageTintList = ColorStateList.valueOf(it)
            addFolderButton?.imageTintList = ColorStateList.valueOf(it)
        }
    }

}
