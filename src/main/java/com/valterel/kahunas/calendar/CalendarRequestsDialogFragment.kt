/*
 * A bottom sheet that lists pending requests by start day, built from the parent
 * CalendarMainFragment's view model. The sheet keeps a static handle to itself while it lives, so
 * other code can reach it and call loadData to refresh it. It loads once when its view is created.
 * Tapping a row opens that event's view dialog in request mode as a child of this sheet.
 */
package com.valterel.kahunas.calendar

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

/**
 * Full-height sheet of the clients' pending event requests, by day, for the calendar it is shown
 * from (the coach's, or one client's). A request opens its details with approve and reject.
 */
class CalendarRequestsDialogFragment : BottomSheetDialogFragment() {

    /**
     * Rebuilt from scratch on each loadData, one CalendarSection per day.
     */
    val adapter = SectionedRecyclerViewAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set here and cleared in onDestroy only if it is still this sheet.
        instance = this
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet's frame exists only once the dialog is shown, so the height is set in the show
        // listener.
        dialog.setOnShowListener { dialogInterface ->
            setupFullHeight(dialogInterface as BottomSheetDialog)
        }
        return dialog
    }

    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        bottomSheet?.let {
            val layoutParams = bottomSheet.layoutParams
            val displayMetrics = DisplayMetrics()
            (context as Activity?)?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            // Uses the whole display height, then expands the sheet so it opens fully and not at
            // its peek height.
            layoutParams?.height = displayMetrics.heightPixels
            bottomSheet.layoutParams = layoutParams
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_calendar_requests, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.close_button)?.setOnClickListener { dismiss() }
        requireView().findViewById<RecyclerView>(R.id.requests_recycler).adapter = adapter
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check keeps a newer sheet's handle from being cleared by an older sheet's late
        // destroy.
        if (instance == this) instance = null
    }

    /** Loads the pending requests again and lists them by the day they start. */
    fun loadData() {
        // Loads nothing unless the sheet was shown as a child of CalendarMainFragment.
        val calendar = parentFragment as? CalendarMainFragment ?: return
        // A null selected user passes a null uuid, which loads requests for the calendar's own
        // owner.
        calendar.viewModel.loadRequests(calendar.selectedUser?.uuid) { error ->
            if (view == null) return@loadRequests
            // An error still builds the list, from the requests the view model has just cleared,
            // so the empty label shows.
            if (error != null) activity?.showFailureMessage(error)
            // Groups by the first ten characters of event_start, the day part of a "yyyy-MM-dd
            // HH:mm:ss" string. Requests with no start fall under the empty key and are dropped.
            val days = calendar.viewModel.requests.groupBy { it.event_start?.take(10) ?: "" }.filterKeys { it.isNotEmpty() }
            adapter.removeAllSections()
            // Plain string sorting of "yyyy-MM-dd" keys puts the days in date order.
            days.keys.sorted().forEach { day ->
                adapter.addSection(CalendarSection(day, ArrayList(days[day]!!), CalendarMainViewModel.currentTimeFormat) { event ->
                    event?.let {
                        CalendarEventViewDialogFragment.newInstance(it, request = true).show(childFragmentManager, "CalendarEventView")
                    }
                })
            }
            adapter.notifyDataSetChanged()
            // The empty label shows only when no dated request is left.
            requireView().findViewById<TextView>(R.id.empty_text_view).visibility =
                if (days.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    companion object {
        var instance: CalendarRequestsDialogFragment? = null
        fun newInstance(): CalendarRequestsDialogFragment = CalendarRequestsDialogFragment()
    }
}
