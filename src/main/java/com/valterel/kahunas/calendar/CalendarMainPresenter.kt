/*
 * Presenter for the calendar screen: it looks up the fragment's views, applies the accent theme
 * and role-specific labels, and connects a month calendar with a sectioned event list. Month
 * changes go through setMonth, which stores the month in controller.viewModel, updates the title
 * and asks the provider for that month's events. Day taps change viewModel.selectedDate, redraw
 * the old and new day cells and reload the list. Because construction looks up views right away,
 * the presenter must be created only after the fragment's view exists, and initCalendar must be
 * called before the calendar or the month arrows respond.
 */
package com.valterel.kahunas.calendar

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEvent
import com.google.android.material.button.MaterialButton
import com.kizitonwose.calendarview.CalendarView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.model.OutDateStyle
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.utils.next
import com.kizitonwose.calendarview.utils.previous
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.WeekFields
import java.util.Locale

class CalendarMainPresenter(controller: CalendarMainFragment) {
    var controller: CalendarMainFragment = controller
    var calendarView: CalendarView? = null
    var requestsButton: ImageButton? = null
    var requestsBadgeView: CardView? = null
    var requestsText : TextView? = null
    var filterButton: ImageButton? = null
    var newEventButton: MaterialButton? = null
    var nextMonthButton: ImageView? = null
    var prevMonthButton: ImageView? = null
    var dateTextView: TextView? = null
    var monthTypeButton: Button? = null
    var listTypeButton: Button? = null
    var recyclerView: RecyclerView? = null
    /**
     * Created with the presenter and attached to the events RecyclerView in initUI; the provider
     * fills it.
     */
    val recyclerAdapter = SectionedRecyclerViewAdapter()

    private val monthTitleFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("MMMM")
    /**
     * Runs during construction, so controller.view must already be inflated; the view!! lookups
     * throw otherwise.
     */
    init {
        initUI()
    }

    private fun initUI(){
        // The header shows when another user is selected or the current user is a client; in every
        // other case it is hidden.
        if (controller.selectedUser != null){
            controller.view!!.findViewById<View>(R.id.header_view).visibility = View.VISIBLE
            controller.view!!.findViewById<TextView>(R.id.title_text_view).text = "Calendar"
        }else {
            if (DataManager.shared.currentUser?.isClient == true){
                controller.view!!.findViewById<View>(R.id.header_view).visibility = View.VISIBLE
                controller.view!!.findViewById<TextView>(R.id.title_text_view).text = "Calendar"
            }else {
                controller.view!!.findViewById<View>(R.id.header_view).visibility = View.GONE
            }
        }
        filterButton = controller.view!!.findViewById<ImageButton>(R.id.filter_button)
        requestsButton = controller.view!!.findViewById<ImageButton>(R.id.requests_button)
        requestsBadgeView = controller.view!!.findViewById<CardView>(R.id.requests_badge)
        requestsText = controller.view!!.findViewById<TextView>(R.id.requests_badge_text)
        newEventButton = controller.view!!.findViewById<MaterialButton>(R.id.new_event_button)
        nextMonthButton = controller.view!!.findViewById<ImageView>(R.id.next_month_image)
        prevMonthButton = controller.view!!.findViewById<ImageView>(R.id.prev_month_image)
        dateTextView = controller.view!!.findViewById<TextView>(R.id.date_text_view)
        monthTypeButton = controller.view!!.findViewById<Button>(R.id.month_type_button)
        listTypeButton = controller.view!!.findViewById<Button>(R.id.list_type_button)
        calendarView = controller.view!!.findViewById<CalendarView>(R.id.calendarView)
        recyclerView = controller.view!!.findViewById<RecyclerView>(R.id.events_recycler)
        recyclerView?.layoutManager = LinearLayoutManager(controller.context)
        recyclerView?.adapter = recyclerAdapter
        // Must come after all lookups, because setTheme tints these views and calls
        // reloadTypeSelector, which uses the calendar and the mode buttons.
        setTheme()

        // Coaches get the requests area and an add label, while every other role gets a request
        // label and no requests area.
        if (DataManager.shared.currentUser?.isCoach == true){
            controller.view!!.findViewById<ConstraintLayout>(R.id.request_button_view).visibility = View.VISIBLE
            newEventButton?.text = "+ Add Event"
        }else {
            controller.view!!.findViewById<ConstraintLayout>(R.id.request_button_view).visibility = View.GONE
            newEventButton?.text = "Request Event"
        }
    }

     fun setMonth(month: YearMonth){
        controller.viewModel.selectedMonth = month
        // The year is added only outside the current year: March 2025 viewed during 2024 gives
        // "March 2025", while March of the current year gives just "March".
        var  title = monthTitleFormatter.format(month);  if (month.year != YearMonth.now().year){title = "$title ${month.year}"}
        dateTextView?.text = title
        // If the provider is null, the title changes but no events are fetched.
        controller.provider?.getEvents(month)
    }

    fun initCalendar(selectedMonth: YearMonth){
        // The binder marks the cell whose date equals viewModel.selectedDate and passes it that
        // day's events, or an empty list when there is no provider.
        calendarView?.dayBinder = object : DayBinder<DayViewContainer>{
            override fun create(view: View): DayViewContainer {
                return DayViewContainer(view)
            }

            override fun bind(container: DayViewContainer, day: CalendarDay) {
                val isSelected = controller.viewModel.selectedDate == day.date
                container.bind(day, isSelected, controller.provider?.eventsForDate(day) ?: ArrayList<KIOCalendarEvent>())
                // Containers are reused for other days as the calendar scrolls, so the listener is
                // set again on each bind to capture the day being shown now.
                container.view.setOnClickListener { onDayClick(day, this@CalendarMainPresenter, it) }
            }
        }
        calendarView?.monthHeaderBinder  = CalendarMonthHeaderBinder()
        // Every month change, whether from a swipe or from an arrow's smooth scroll, goes through
        // setMonth, so the title and events stay in step with the visible month.
        calendarView?.monthScrollListener = { month -> setMonth(month.yearMonth) }

        nextMonthButton?.setOnClickListener { onNextMonthClick(this, it) }
        prevMonthButton?.setOnClickListener { onPrevMonthClick(this, it) }

        val currentMonth = YearMonth.now()
        // The calendar covers 120 months on either side of the current month, so 241 months in
        // total.
        val startMonth = currentMonth.minusMonths(120)
        val endMonth = currentMonth.plusMonths(120)
        // The week starts on the default locale's first day, for example Sunday in the US and
        // Monday in most of Europe.
        val daysOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek
        calendarView?.setup(startMonth, endMonth, daysOfWeek)
        // With END_OF_ROW, the following month's days fill only the last row instead of padding
        // every month to six rows.
        calendarView?.outDateStyle = OutDateStyle.END_OF_ROW
        // This scroll comes after setup, since the calendar has no months before then.
        calendarView?.scrollToMonth(selectedMonth)
    }

    /**
     * The chosen mode gets the accent fill and the other button gets muted colours, and list mode
     * hides the calendar. With no accent colour, nothing visible changes, but the choice is still
     * saved.
     */
    fun reloadTypeSelector(listSelected: Boolean){
        val color = KIOThemeManager.shared.accentColor()
        if (color != null) {
            val white = controller.requireContext().getColor(R.color.BackgroundColor)
            val grey = controller.requireContext().getColor(R.color.SecondaryTextColor)
            val lightGrey = controller.requireContext().getColor(R.color.BackgroundColor)
            if (listSelected){
                listTypeButton?.backgroundTintList = ColorStateList.valueOf(color)
                listTypeButton?.setTextColor(white)

                monthTypeButton?.backgroundTintList = ColorStateList.valueOf(lightGrey)
                monthTypeButton?.setTextColor(grey)

                calendarView?.visibility = View.GONE
            }else {
                monthTypeButton?.backgroundTintList = ColorStateList.valueOf(color)
                monthTypeButton?.setTextColor(white)

                listTypeButton?.backgroundTintList = ColorStateList.valueOf(lightGrey)
                listTypeButton?.setTextColor(grey)

                calendarView?.visibility = View.VISIBLE
            }
        }

        // Saved as the text "true" or "false" under a fixed key.
        DataManager.shared.saveString(listSelected.toString(), "calendarListSelected")
    }
    /**
     * Tints the header controls only when an accent colour exists; back_button is looked up on
     * each call instead of being stored.
     */
    fun setTheme(){
        val color = KIOThemeManager.shared.accentColor()
        if (color != null) {
            controller.view!!.findViewById<ImageButton>(R.id.back_button).imageTintList = ColorStateList.valueOf(color)
            newEventButton?.setBackgroundColor(color)
            filterButton?.imageTintList = ColorStateList.valueOf(color)
            requestsButton?.imageTintList = ColorStateList.valueOf(color)

            nextMonthButton?.imageTintList = ColorStateList.valueOf(color)
            prevMonthButton?.imageTintList = ColorStateList.valueOf(color)
        }

        // Reapplying the theme also restores the list or month mode kept in the view model.
        reloadTypeSelector(controller.viewModel.listSelected)
    }

    /**
     * A count of zero or less hides the badge and leaves the old number in the hidden text.
     */
    fun setRequestsCount(requestsCount: Int){
        if (requestsCount > 0){
            requestsText?.text = requestsCount.toString()
            requestsBadgeView?.visibility = View.VISIBLE
        }else {
            requestsBadgeView?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Taps are ignored on leading or trailing days that belong to a neighbouring month, and on
         * the day already selected.
         */
        private fun onDayClick(day: CalendarDay, presenter: CalendarMainPresenter, view: View) {
            if (day.owner != DayOwner.THIS_MONTH) return
            if (day.date == presenter.controller.viewModel.selectedDate) return
            val lastSelection = presenter.controller.viewModel.selectedDate
            presenter.controller.viewModel.selectedDate = day.date
            // Both the new and the previous date are redrawn so that the old cell loses its
            // highlight; on the first selection there is no previous date to redraw.
            presenter.calendarView?.notifyDateChanged(day.date)
            if (lastSelection != null) {
                presenter.calendarView?.notifyDateChanged(lastSelection)
            }
            // The event list reloads after every change of selection.
            presenter.controller.provider?.reloadRecycler()
        }

        private fun onNextMonthClick(presenter: CalendarMainPresenter, view: View) {
            // findFirstVisibleMonth returns null when no month is shown yet. In that case setMonth
            // changes the selected month and fetches its events without scrolling the calendar.
            val currentMonth = presenter.calendarView?.findFirstVisibleMonth()
            if (currentMonth != null) {
                // next moves across years, so December 2024 becomes January 2025, and the scroll
                // listener then calls setMonth.
                val nextMonth = currentMonth.yearMonth.next
                presenter.calendarView?.smoothScrollToMonth(nextMonth)
            }else {
                val currentSelected = presenter.controller.viewModel.selectedMonth
                val nextMonth = currentSelected.plusMonths(1)
                presenter.setMonth(nextMonth)
            }
        }

        private fun onPrevMonthClick(presenter: CalendarMainPresenter, view: View) {
            val currentMonth = presenter.calendarView?.findFirstVisibleMonth()
            if (currentMonth != null) {
                // This mirrors the next-month handler: January 2025 becomes December 2024.
                val prevMonth = currentMonth.yearMonth.previous
                presenter.calendarView?.smoothScrollToMonth(prevMonth)
            }else {
                val currentSelected = presenter.controller.viewModel.selectedMonth
                val prevMonth = currentSelected.minusMonths(1)
                presenter.setMonth(prevMonth)
            }
        }
    }
}
