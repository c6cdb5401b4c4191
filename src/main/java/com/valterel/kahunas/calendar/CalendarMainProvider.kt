/*
 * Runs the calendar screen: it wires the buttons, fetches events one month at a time through the
 * view model, files them by day into viewModel.filteredEvents, and then redraws the calendar and
 * the recycler list. Construction order matters: the presenter must exist before any listener is
 * attached, and initTargets ends by fetching the selected month through setupRecycler.
 * filteredEvents is the shared state; it maps a day string in viewModel.dateFormat to that day's
 * events sorted by start. The recycler shows either every day of one month (list mode) or only the
 * selected day (month mode).
 */
package com.valterel.kahunas.calendar

import android.util.Log
import android.widget.ImageButton
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEvent
import com.valterel.kahunas.supportingFiles.model.KIOLoggedWorkout
import com.google.gson.Gson
import com.kizitonwose.calendarview.model.CalendarDay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/**
 * The controller supplies the view, context, fragment manager and selectedUser; the view model
 * holds the mode flags, the selected month and date, and the event map.
 */
class CalendarMainProvider(
    var controller: CalendarMainFragment,
    var viewModel: CalendarMainViewModel
) {
    /**
     * Every use is a safe call, so UI work is skipped rather than crashing if the presenter is
     * null.
     */
    private var presenter: CalendarMainPresenter? = null

    init {
        // Published in the companion before anything else runs, so code holding no reference can
        // reach the latest provider.
        instance = this
        // Must come before initTargets, because the listeners attach to the presenter's buttons.
        presenter = CalendarMainPresenter(controller)
        initTargets()
        presenter?.initCalendar(viewModel.selectedMonth)
        loadData()
    }

    // MARK: UI
    private fun initTargets() {
        // The !! means the fragment's view must already exist when the provider is built;
        // otherwise this throws.
        controller.view!!.findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            controller.activity?.onBackPressed()
        }

        presenter?.filterButton?.setOnClickListener {
            CalendarFilterDialogFragment.newInstance(viewModel)
                .show(controller.childFragmentManager, "CalendarFilter")
        }
        presenter?.requestsButton?.setOnClickListener {
            CalendarRequestsDialogFragment.newInstance()
                .show(controller.childFragmentManager, "CalendarRequests")
        }
        // Returns to month mode, which shows only the selected day's events.
        presenter?.monthTypeButton?.setOnClickListener {
            viewModel.listSelected = false
            presenter?.reloadTypeSelector(viewModel.listSelected)
            reloadRecycler()
        }
        // In list mode the recycler jumps to today's section when the loaded month contains one.
        presenter?.listTypeButton?.setOnClickListener {
            viewModel.listSelected = true
            presenter?.reloadTypeSelector(viewModel.listSelected)
            reloadRecycler(scrollToToday = true)
        }
        presenter?.newEventButton?.setOnClickListener {
            val bundle = bundleOf(
                "selectedDate" to viewModel.selectedDate
            )
            // Only a non-null selectedUser is added, as JSON. A serialisation failure is only
            // printed, and navigation still goes ahead without the user.
            try {
                controller.selectedUser?.let {
                    bundle.putString("selectedUser", Gson().toJson(controller.selectedUser))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Navigation happens only if the context, its activity and the top nav controller all
            // resolve; otherwise the tap does nothing.
            controller.context?.let { ctx ->
                Extensions.getActivity(ctx)?.let { activity ->
                    Extensions.topNavController(activity)?.let { navController ->
                        with(Extensions) {
                            navController.navigateTo(
                                R.id.editCalendarEventFragment,
                                bundle
                            )
                        }
                    }
                }
            }
        }
        setupRecycler()
    }

    /**
     * Clearing the map first matters because setEvents only adds or replaces by uuid; without
     * this, events no longer returned by the server would stay on the calendar.
     */
    fun refreshAllData(){
        viewModel.filteredEvents = hashMapOf()
        DataManager.shared.currentUser?.let { currentUser ->
            if (currentUser.isCoach) {
                viewModel.loadRequests(controller.selectedUser?.uuid) { error ->
                    error?.let { Log.d("API", it) }
                    // Coaches only: the badge count is updated even when the request fails, using
                    // whatever requests the view model holds.
                    presenter?.setRequestsCount(viewModel.requests.size)
                }
            }
        }
        getEvents(viewModel.selectedMonth)
    }

    fun refreshCalendarEvents() {
        // Runs on the main thread because it touches views.
        MainScope().launch {
            presenter?.calendarView?.notifyCalendarChanged()
            reloadRecycler()
        }
    }

    fun setupRecycler() {
        getEvents(viewModel.selectedMonth)
    }

    fun loadData() {
        // The completion is ignored, so nothing here waits for the types to finish loading.
        viewModel.loadTypes { }

        DataManager.shared.currentUser?.let { currentUser ->
            if (currentUser.isCoach) {
                viewModel.loadRequests(controller.selectedUser?.uuid) { error ->
                    error?.let { Log.d("API", it) }
                    presenter?.setRequestsCount(viewModel.requests.size)
                }
            }
        }
        // In list mode the presenter's month is set and the selected month is requested again.
        if (viewModel.listSelected) {
            presenter?.setMonth(viewModel.selectedMonth)
            getEvents(viewModel.selectedMonth)
        }
    }

    /**
     * Always requests the given month. It also requests the months of the first and last visible
     * days when they differ and no stored key contains them yet. This covers the leading and
     * trailing days of neighbouring months in the grid.
     */
    fun getEvents(month: YearMonth) {
        val date = shortString(month)
        loadEvents(date)

        presenter?.calendarView?.let { calendarView ->
            try {
                val formatter = DateTimeFormatter.ofPattern("yyyy-MM")
                calendarView.findFirstVisibleDay()?.date?.let {
                    val firstVisibleDate = formatter.format(it)
                    // This check only works if dateFormat keys contain the yyyy-MM text; otherwise
                    // an adjacent month is requested on every call.
                    if (firstVisibleDate != date &&
                        !viewModel.filteredEvents.keys.any { key ->
                            key.contains(firstVisibleDate)
                        }) {
                        loadEvents(firstVisibleDate)
                    }
                }
                calendarView.findLastVisibleDay()?.date?.let {
                    val lastVisibleDate = formatter.format(it)
                    if (lastVisibleDate != date &&
                        !viewModel.filteredEvents.keys.any { key ->
                            key.contains(lastVisibleDate)
                        }) {
                        loadEvents(lastVisibleDate)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun loadEvents(date: String) {
        // On success the same month string is passed on, so filterEvents knows which month's days
        // to walk.
        viewModel.loadEvents(date, controller.selectedUser?.uuid) { array, error ->
            if (error != null) {
                controller.activity?.let {
                    Extensions.showFailureMessage(
                        it,
                        error
                    )
                }
            } else {
                filterEvents(array, date)
            }
        }
    }

    /**
     * hasData is read before any merge, so the list scrolls to today only on the first load into
     * an empty map.
     */
    private fun filterEvents(array: ArrayList<KIOCalendarEvent>, monthString: String) {
        GlobalScope.launch(Dispatchers.Main) {
            CoroutineScope(this.coroutineContext).launch {
                val hasData = viewModel.filteredEvents.isNotEmpty()
                // This requires viewModel.dateFormat to parse text such as "yyyy-MM-01".
                var date = LocalDateTime.parse(
                    "$monthString-01", DateTimeFormat.forPattern(
                        viewModel.dateFormat
                    )
                )
                // The loop covers each day from the first to the last of the month, so a 30-day
                // month makes 30 passes. An event that isInDate accepts for several days is filed
                // under each of those days.
                val endDate = date.dayOfMonth().withMaximumValue()

                while (!date.isAfter(endDate)) {
                    val dayEvent = ArrayList(
                        array.filter { it.isInDate(date) }
                    )
                    if (dayEvent.isNotEmpty()) {
                        setEvents(dayEvent, date)
                    }
                    date = date.plusDays(1)
                }
                // The days are merged on the main thread, which alone reads and changes
                // filteredEvents; the calendar refresh and recycler rebuild follow.
                MainScope().launch {
                    presenter?.calendarView?.notifyCalendarChanged()
                    reloadRecycler(scrollToToday = !hasData)
                }
            }
        }
    }

    /**
     * A day not yet stored keeps the passed list itself. For a stored day, each incoming event
     * replaces any entry with the same uuid, so a repeated fetch never duplicates an event.
     */
    fun setEvents(array: ArrayList<KIOCalendarEvent>, date: LocalDateTime) {
        val dateStr = date.toString(viewModel.dateFormat)
        var dayList = array
        if (viewModel.filteredEvents.keys.contains(dateStr)) {
            dayList = (viewModel.filteredEvents[dateStr] ?: ArrayList())
            array.forEach { event ->
                dayList.removeAll { it.uuid == event.uuid }
                dayList.add(event)
            }
        }
        if (dayList.size > 1) {
            // Sorting only happens with two or more events; the recycler relies on this start-time
            // order.
            dayList.sortBy { it.event_start }
        }
        viewModel.filteredEvents[dateStr] = dayList
    }

    /**
     * Gives the zero-padded form, so month 3 becomes "03". This matches the "yyyy-MM" formatter
     * used for visible days.
     */
    private fun shortString(date: YearMonth): String {
        val formatter = DateTimeFormatter.ofPattern("MM")
        return "${date.year}-${formatter.format(date)}"
    }

    /**
     * Converts the calendar cell to the same dateFormat key that setEvents used.
     */
    fun eventsForDate(date: CalendarDay): ArrayList<KIOCalendarEvent> {
        val formatter = DateTimeFormatter.ofPattern(viewModel.dateFormat)
        val dateString = date.date.format(formatter)
        return eventsForDateKey(dateString)
    }

    fun eventsForDateKey(key: String): ArrayList<KIOCalendarEvent> {
        // A missing key gives an empty list. A new list is returned, so hidden-type filtering
        // never changes the stored events.
        return ArrayList((viewModel.filteredEvents[key] ?: ArrayList()).filter{!viewModel.isEventTypeHidden(it.event_type)})
    }

    fun reloadRecycler(scrollToToday: Boolean = false) {
        // Sections are always cleared first, so each call rebuilds the whole list.
        presenter?.recyclerAdapter?.removeAllSections()
        val formatter = DateTimeFormatter.ofPattern(viewModel.dateFormat)
        if (viewModel.listSelected) {
            val monthFormatter = DateTimeFormatter.ofPattern("yyyy-MM")
            // The calendar's last visible month wins; selectedMonth is used only when the calendar
            // reports none.
            val sectionDate = presenter?.calendarView?.findLastVisibleMonth()?.yearMonth
            val currentMonth = monthFormatter.format(sectionDate ?: viewModel.selectedMonth)
            var sortedDates = viewModel.filteredEvents.keys.filter{ it -> it.contains(currentMonth)}
            try {
                val dateTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd")
                // If any key fails to parse as yyyy-MM-dd, the exception is printed and the hash
                // map's unsorted order is kept.
                sortedDates = sortedDates.sortedWith (
                    Comparator { a, b ->
                        LocalDateTime.parse(a, dateTimeFormat)
                            .compareTo(LocalDateTime.parse(b, dateTimeFormat)) }
                )

            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Example: if two earlier days show 2 and 3 events, today is at position
            // (2+1)+(3+1)=7. Days whose events are all hidden add nothing.
            var todayIndex = 0
            var todayFound = false
            val todayDate = LocalDateTime.now().toString("yyyy-MM-dd")
            sortedDates.forEach{ sectionDate ->
                val events = eventsForDateKey(sectionDate)
                if (events.isNotEmpty()) {
                    presenter?.recyclerAdapter?.addSection(CalendarSection(sectionDate,
                        events,
                        CalendarMainViewModel.currentTimeFormat
                    ) { viewEventClick(it) })
                    if (!todayFound) {
                        // If today has no shown events, todayFound stays false and no scroll
                        // happens.
                        todayFound = sectionDate == todayDate
                        if (!todayFound) {
                            // Each section before today takes a title row plus its events
                            todayIndex += events.size + 1
                        }
                    }
                }
            }
            // The adapter is reassigned so the rebuilt sections are shown.
            presenter?.recyclerView?.adapter =  presenter?.recyclerAdapter
            if (scrollToToday && todayFound) {
                try {
                    // Leaves quietly if the layout manager is not a LinearLayoutManager.
                    val layoutManager = presenter?.recyclerView?.layoutManager as? LinearLayoutManager ?: return
                    layoutManager.scrollToPositionWithOffset(todayIndex, 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
            }
        } else {
            // In month mode only the single selected day is shown. A day with no shown events
            // gets no section.
            val singleDateString = formatter.format(viewModel.selectedDate)
            if (eventsForDateKey(singleDateString).isNotEmpty()) {
                presenter?.recyclerAdapter?.addSection(
                    CalendarSection(singleDateString,
                        eventsForDateKey(singleDateString),
                        CalendarMainViewModel.currentTimeFormat
                    ) {
                        viewEventClick(it)
                    })
            }
            presenter?.recyclerView?.adapter =  presenter?.recyclerAdapter
        }
    }

    /**
     * A null event is ignored. The event type picks the route: a logged workout, a cardio entry,
     * or a dialog for any other type.
     */
    private fun viewEventClick(event: KIOCalendarEvent?) {
        event?.let{
            if (it.event_type == "Logged Workout") {
                // Only the log uuid and title are carried over; the workout screen receives them
                // as JSON along with the selected user.
                val loggedWorkout = KIOLoggedWorkout(
                    uuid = it.log_uuid,
                    name = it.title,
                )
                controller.context?.let { ctx ->
                    Extensions.getActivity(ctx)?.let { activity ->
                        Extensions.topNavController(activity)?.let { navController ->
                            with(Extensions) {
                                navController.navigateTo(
                                    R.id.loggedWorkoutFragment,
                                    bundleOf(
                                        "workout" to Gson().toJson(loggedWorkout),
                                        "user" to Gson().toJson(controller.selectedUser)
                                    )
                                )
                            }
                        }
                    }
                }
            } else if (it.event_type == KIOCalendarEventTypeString.Cardio.value) {
                // A cardio event without cardio_details does nothing at all.
                it.cardio_details?.let { cardioActivity ->
                    cardioActivity.date = it.event_start
                    val args = bundleOf()
                    args.putSerializable("item_cardio", cardioActivity)
                    controller.context?.let { ctx ->
                        Extensions.getActivity(ctx)?.let { activity ->
                            Extensions.topNavController(activity)?.let { navController ->
                                with(Extensions) {
                                    navController.navigateTo(
                                        R.id.viewLoggedCardioFragment,
                                        args,
                                        true
                                    )
                                }
                            }
                        }
                    }
                }
            } else {
                // Fallback for every other event type, including any type not matched above.
                CalendarEventViewDialogFragment.newInstance(it)
                    .show(controller.childFragmentManager, "CalendarEventView")
            }
        }
    }

    companion object {
        /**
         * Replaced on each construction and never cleared here, so it refers to the most recently
         * built provider.
         */
        var instance: CalendarMainProvider? = null
    }
}
