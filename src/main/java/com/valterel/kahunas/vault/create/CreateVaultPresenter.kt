/*
 * Finds its views once, at construction, so it can only be made once the fragment's view exists.
 * Spinner choices go straight into the fragment's view model: the package, whether access is now
 * or later, and the interval. The folder flag, set beforehand, picks the name label and hides the
 * content area for a folder. The fragment then pushes state in through reloadTypeSelector,
 * reloadPackages, setFile and showLoading, which change only visibility, text, selection and
 * enabled state.
 */
package com.valterel.kahunas.vault.create

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.getFileIcon
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.supportingFiles.model.KIOPackage

/**
 * The views of CreateVaultFragment: the type selector and the field of each type, the attached
 * file, and the access settings (package, now or after an interval), which it writes to the view
 * model as they are chosen.
 */
class CreateVaultPresenter(var controller: CreateVaultFragment) {

    var fileTypeButton: Button? = null
    var editorTypeButton: Button? = null
    var videoUrlTypeButton: Button? = null
    var fileView: LinearLayout? = null
    var submitButton: Button? = null
    var accessView: LinearLayout? = null
    var titleEditText: EditText? = null
    var contentEditorTextView: EditText? = null
    var videoUrlEditText: EditText? = null
    var futureTermEditText: EditText? = null
    private var packageSpinner: Spinner? = null
    /**
     * The packages last given to reloadPackages; spinner position n is packages[n], and a position
     * past the end gives a null package.
     */
    private var packages: ArrayList<KIOPackage> = ArrayList()

    /** The access choices, and the future access's intervals (sent as they are). */
    private val accessOptions = arrayOf("Immediately", "In the future")
    /**
     * Term position n is sent as intervals[n], e.g. position 1 is "weeks".
     */
    private val intervals = arrayOf("days", "weeks", "months")

    init {
        val view = controller.requireView()
        fileTypeButton = view.findViewById(R.id.file_type_button)
        editorTypeButton = view.findViewById(R.id.editor_type_button)
        videoUrlTypeButton = view.findViewById(R.id.video_url_type_button)
        fileView = view.findViewById(R.id.file_view)
        submitButton = view.findViewById(R.id.submit_button)
        accessView = view.findViewById(R.id.access_view)
        titleEditText = view.findViewById(R.id.title_text_field)
        contentEditorTextView = view.findViewById(R.id.content_edit_text)
        videoUrlEditText = view.findViewById(R.id.video_url_edit_text)
        futureTermEditText = view.findViewById(R.id.future_term_text_field)
        packageSpinner = view.findViewById(R.id.package_spinner)

        // Without a view model the screen is set up as for an item, not a folder.
        val isFolder = controller.viewModel?.createFolder == true
        view.findViewById<TextView>(R.id.name_title_text_view).text = if (isFolder) "Folder name" else "Name"
        view.findViewById<View>(R.id.add_content_view).visibility = if (isFolder) View.GONE else View.VISIBLE

        packageSpinner?.onItemSelectedListener = selection { controller.viewModel?.selectedPackage = packages.getOrNull(it) }
        val accessSpinner = view.findViewById<Spinner>(R.id.access_spinner)
        accessSpinner.adapter = ArrayAdapter(controller.requireContext(), android.R.layout.simple_spinner_dropdown_item, accessOptions)
        // Position 1 is "In the future": it sets accessInFuture and shows the term fields;
        // position 0 clears the flag and hides them.
        accessSpinner.onItemSelectedListener = selection {
            controller.viewModel?.accessInFuture = it == 1
            view.findViewById<View>(R.id.future_view).visibility = if (it == 1) View.VISIBLE else View.GONE
        }
        val termSpinner = view.findViewById<Spinner>(R.id.future_term_spinner)
        termSpinner.adapter = ArrayAdapter(controller.requireContext(), android.R.layout.simple_spinner_dropdown_item, intervals)
        termSpinner.onItemSelectedListener = selection { controller.viewModel?.accessInterval = intervals[it] }
        // Set at once so the model holds "days", the term shown first, without waiting for the
        // spinner's first selection callback.
        controller.viewModel?.accessInterval = intervals[0]
    }

    /**
     * Adapts a position-only lambda to the spinner listener; when nothing is selected the model
     * keeps its last value.
     */
    private fun selection(chosen: (Int) -> Unit) = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = chosen(position)
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /** Marks the chosen type and shows only its field. */
    fun reloadTypeSelector(type: KIOVaultItemType) {
        fileTypeButton?.isSelected = type == KIOVaultItemType.File
        editorTypeButton?.isSelected = type == KIOVaultItemType.Article
        videoUrlTypeButton?.isSelected = type == KIOVaultItemType.VideoUrl
        fileView?.visibility = if (type == KIOVaultItemType.File) View.VISIBLE else View.GONE
        contentEditorTextView?.visibility = if (type == KIOVaultItemType.Article) View.VISIBLE else View.GONE
        videoUrlEditText?.visibility = if (type == KIOVaultItemType.VideoUrl) View.VISIBLE else View.GONE
    }

    fun reloadPackages(list: ArrayList<KIOPackage>?) {
        // A null list is handled as empty, giving a blank spinner and no selected package.
        packages = list ?: ArrayList()
        // Packages without a title show as blank rows but keep their place, so positions still
        // match packages.
        packageSpinner?.adapter = ArrayAdapter(
            controller.requireContext(), android.R.layout.simple_spinner_dropdown_item, packages.map { it.title ?: "" })
        // A new adapter starts at its first row, so the model is given that package to match, or
        // null when the list is empty.
        controller.viewModel?.selectedPackage = packages.firstOrNull()
    }

    /** Shows the attached file's name and icon, or the upload prompt when there is none. */
    fun setFile(file: KIOAttachment?) {
        // Does nothing once the fragment has no view.
        val view = controller.view ?: return
        // A document gives its own name; media gives the text after the last slash, e.g.
        // "/a/b/clip.mp4" gives "clip.mp4".
        val name = file?.document?.name ?: file?.miMedia?.mediaPath?.substringAfterLast("/")
        view.findViewById<TextView>(R.id.file_title_text_view).apply {
            text = name ?: ""
            visibility = if (name == null) View.GONE else View.VISIBLE
        }
        view.findViewById<ImageView>(R.id.file_icon_image).apply {
            // The icon follows the name's file type; with no name the old image stays, hidden.
            name?.let { setImageResource(it.getFileIcon()) }
            visibility = if (name == null) View.GONE else View.VISIBLE
        }
        // The upload prompt shows only when no file is set; otherwise the title offers to replace
        // the file.
        view.findViewById<View>(R.id.upload_icon_image).visibility = if (name == null) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.upload_title_text_view).text = if (name == null) "Upload a video or file" else "Replace file"
    }

    fun showLoading(loading: Boolean) {
        // Submit stays disabled until loading is turned off again.
        controller.view?.findViewById<ProgressBar>(R.id.progress_view)?.visibility = if (loading) View.VISIBLE else View.GONE
        submitButton?.isEnabled = !loading
    }
}
