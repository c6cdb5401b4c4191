/*
 * Bottom sheet in which the user chooses which calendar event types are hidden. It shares a
 * CalendarMainViewModel with the calendar: tapping a type adds it to or removes it from the view
 * model's hidden set, and the All checkbox empties that set. After each change the list is redrawn
 * from viewModel.eventTypes. The sheet opens expanded to the window's full height, loads the types
 * once its view exists, and on dismissal asks the calendar provider to refresh its events. The
 * companion's instance field points at the sheet whose dialog was built most recently, until that
 * sheet is destroyed.
 */
package com.valterel.kahunas.calendar

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOEventType
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class CalendarFilterDialogFragment : BottomSheetDialogFragment() {

    /**
     * Set by newInstance or, failing that, in onCreate. It must be set before adapter is first
     * read, since the lazy adapter takes it when it is built.
     */
    lateinit var viewModel: CalendarMainViewModel

    val adapter by lazy { CalendarFilterAdapter(viewModel) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet the system recreates takes the view model of the calendar it is shown on.
        if (!::viewModel.isInitialized) viewModel = ViewModelProvider(requireParentFragment()).get(CalendarMainViewModel::class.java)
        setStyle(STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Recorded here and cleared in onDestroy only while it still points at this sheet, so an
        // older sheet being destroyed does not clear a newer one.
        instance = this
        val dialog = super.onCreateDialog(savedInstanceState)
        // Height and state are set once the dialog is showing, when its design_bottom_sheet frame
        // can be found.
        dialog.setOnShowListener { dialogInterface ->
            setupFullHeight(dialogInterface as BottomSheetDialog)
        }
        return dialog
    }

    /**
     * Sets the sheet to the window's pixel height and the expanded state, so it opens fully
     * instead of at a partial height. When the frame is not found, nothing changes.
     */
    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            val layoutParams = bottomSheet.layoutParams
            val windowHeight = getWindowHeight()
            if (layoutParams != null) {
                layoutParams.height = windowHeight
            }
            bottomSheet.layoutParams = layoutParams
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun getWindowHeight(): Int {
        val displayMetrics = DisplayMetrics()
        // With no context the metrics stay unfilled and the height returned is 0.
        val activity = context as Activity?
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_calendar_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<ImageView>(R.id.close_button)?.setOnClickListener {
            dismiss()
        }

        val accentColor = KIOThemeManager.shared.accentColor()
        if (accentColor != null) {
            requireView().findViewById<CheckBox>(R.id.all_checkbox_button).buttonTintList = ColorStateList.valueOf(accentColor)
        }
        requireView().findViewById<CheckBox>(R.id.all_checkbox_button).setOnClickListener {
            // Re-checks the box on every click, so it acts as a reset that shows all types rather
            // than as a toggle.
            requireView().findViewById<CheckBox>(R.id.all_checkbox_button).isChecked = true
            viewModel.removeAllHiddenEventTypes()
            adapter.updateItems(viewModel.eventTypes)
        }

        // Hidden state is checked by the type's title but changed with the whole type object.
        adapter.onItemClick = { eventType: KIOEventType ->
            if (viewModel.isEventTypeHidden(eventType.title)) {
                viewModel.removeHiddenEventType(eventType)
            } else {
                viewModel.addHiddenEventType(eventType)
            }
            adapter.updateItems(viewModel.eventTypes)
        }

        requireView().findViewById<RecyclerView>(R.id.requests_recycler).adapter = adapter

        loadData()
    }

    /** The calendar redraws with the types now hidden or shown once the sheet closes. */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        CalendarMainProvider.instance?.refreshCalendarEvents()
    }

    /**
     * The list is filled in loadTypes' callback, once the types are available.
     */
    fun loadData() {
        viewModel.loadTypes {
            adapter.updateItems(viewModel.eventTypes)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (instance == this) instance = null
    }

    companion object {
        var instance: CalendarFilterDialogFragment? = null
        fun newInstance(viewModel: CalendarMainViewModel): CalendarFilterDialogFragment {
            return CalendarFilterDialogFragment().also { it.viewModel = viewModel }
        }
    }
}
