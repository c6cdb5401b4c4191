/*
 * Holds one event being built, plus start and end times kept apart from it. Arguments fill these
 * first, then the widgets are filled from them. Pickers and choosers change start, end or the
 * event and then redraw their labels through showDates and showChoices. Text fields and the
 * all-day box are read only in save, which writes everything into the event and sends it. Event
 * types load in the background for the type menu.
 */
package com.valterel.kahunas.calendar.editEvent

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valterel.kahunas.R
import com.valterel.kahunas.calendar.CalendarMainProvider
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEvent
import com.valterel.kahunas.supportingFiles.model.KIOEventType
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * Adds an event (coach), requests one (client) or edits one. Arguments: "selectedDate" (a
 * LocalDate, the day the new event starts on) and "selectedUser" (KIOUser JSON, the client whose
 * calendar it came from) for a new event, or "event" (KIOCalendarEvent JSON) for an edit. The
 * coach picks the client and the workout plan through ChooseItemDialogFragment.
 */
class EditCalendarEventFragment : Fragment() {

    /**
     * A new event has no uuid. The title, the save button label and the coach or client wording
     * all read this to tell a new event from an edit.
     */
    var event = KIOCalendarEvent()
    /**
     * Starts at 9:00 to 10:00 today until readArguments sets other times.
     */
    var start: LocalDateTime = LocalDate.now().atTime(9, 0)
    var end: LocalDateTime = LocalDate.now().atTime(10, 0)
    var eventTypes = arrayListOf<KIOEventType>()

    /**
     * Read again on each use. With no current user it is false, so the screen then acts as a
     * client's request.
     */
    private val isCoach: Boolean
        get() = DataManager.shared.currentUser?.isCoach == true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_calendar_event, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first, since every widget below is filled from event, start and end.
        readArguments()

        view.findViewById<ImageButton>(R.id.back_button).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<TextView>(R.id.title_text_view).text =
            if (event.uuid != null) "Edit Event" else if (isCoach) "Add Event" else "Request Event"
        view.findViewById<Button>(R.id.save_button).text = if (event.uuid == null && !isCoach) "Send Request" else "Save"
        KIOThemeManager.shared.accentColor()?.let { view.findViewById<Button>(R.id.save_button).setBackgroundColor(it) }

        view.findViewById<EditText>(R.id.event_title_edit_text).setText(event.title ?: "")
        view.findViewById<EditText>(R.id.description_edit_text).setText(event.description ?: "")
        view.findViewById<EditText>(R.id.location_edit_text).setText(event.location ?: "")
        // Only the exact string "1" ticks the box.
        view.findViewById<CheckBox>(R.id.all_day_checkbox).isChecked = event.all_day == "1"
        // Toggling only shows or hides the time buttons; start and end are adjusted to whole days
        // only in save.
        view.findViewById<CheckBox>(R.id.all_day_checkbox).setOnCheckedChangeListener { _, _ -> showDates() }

        // Only a coach chooses the client and the workout plan; a client's request is their own.
        view.findViewById<Button>(R.id.client_button).visibility = if (isCoach) View.VISIBLE else View.GONE
        view.findViewById<Button>(R.id.workout_button).visibility = if (isCoach) View.VISIBLE else View.GONE
        view.findViewById<Button>(R.id.client_button).setOnClickListener {
            // Items of any other type are ignored. A chosen client writes both uuid and name into
            // the event, then the button labels are redrawn.
            ChooseItemDialogFragment.newInstance(ChooseItemType.Client) { item ->
                (item as? KIOUser)?.let { event.user_uuid = it.uuid; event.client_name = it.name; showChoices() }
            }.show(childFragmentManager, "ChooseItem")
        }
        view.findViewById<Button>(R.id.workout_button).setOnClickListener {
            ChooseItemDialogFragment.newInstance(ChooseItemType.WorkoutPlan) { item ->
                (item as? KIOWorkoutPlan)?.let { event.workout_uuid = it.uuid; event.workout_title = it.title; showChoices() }
            }.show(childFragmentManager, "ChooseItem")
        }
        view.findViewById<Button>(R.id.event_type_button).setOnClickListener { chooseType(it) }
        // Moves the start day and keeps its time. If the end is now earlier, it becomes start plus
        // one hour. For example, with 9:00 to 10:00 and the start moved a day later, the end
        // becomes 10:00 on that new day.
        view.findViewById<Button>(R.id.start_date_button).setOnClickListener { pickDate(start.toLocalDate()) { start = it.atTime(start.toLocalTime()); if (end.isBefore(start)) end = start.plusHours(1); showDates() } }
        // End changes never move the start.
        view.findViewById<Button>(R.id.end_date_button).setOnClickListener { pickDate(end.toLocalDate()) { end = it.atTime(end.toLocalTime()); showDates() } }
        // Same rule for the start time: with an end of 10:00 and the start moved to 11:00, the end
        // becomes 12:00.
        view.findViewById<Button>(R.id.start_time_button).setOnClickListener { pickTime(start.toLocalTime()) { start = start.toLocalDate().atTime(it); if (end.isBefore(start)) end = start.plusHours(1); showDates() } }
        view.findViewById<Button>(R.id.end_time_button).setOnClickListener { pickTime(end.toLocalTime()) { end = end.toLocalDate().atTime(it); showDates() } }
        view.findViewById<Button>(R.id.save_button).setOnClickListener { save() }

        // Labels are drawn from the argument values before the types have loaded.
        showDates()
        showChoices()
        loadTypes()
    }

    /**
     * An "event" argument wins: its early return skips "selectedDate" and "selectedUser".
     */
    private fun readArguments() {
        val args = arguments ?: return
        args.getString("event")?.let { json ->
            event = Gson().fromJson(json, KIOCalendarEvent::class.java)
            // A missing or unparseable start keeps the 9:00 default. A bad end becomes start plus
            // one hour, so start must be set first.
            start = parse(event.event_start) ?: start
            end = parse(event.event_end) ?: start.plusHours(1)
            return
        }
        (args.getSerializable("selectedDate") as? LocalDate)?.let { day ->
            start = day.atTime(9, 0)
            end = day.atTime(10, 0)
        }
        args.getString("selectedUser")?.let { json ->
            val user = Gson().fromJson(json, KIOUser::class.java)
            // Safe calls cover Gson returning null, which leaves the client unset.
            event.user_uuid = user?.uuid
            event.client_name = user?.name
        }
    }

    /**
     * Only text in exactly SERVER_FORMAT parses. Anything else, including null, gives null.
     */
    private fun parse(text: String?): LocalDateTime? =
        runCatching { LocalDateTime.parse(text, DateTimeFormatter.ofPattern(SERVER_FORMAT)) }.getOrNull()

    private fun loadTypes() {
        ApiClient.calendarEventTypes(object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // Arrives some time after the screen opens. Until then the type menu is empty.
                eventTypes = ArrayList(Gson().fromJson(response?.data, Array<KIOEventType>::class.java)?.asList() ?: listOf())
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                activity?.showFailureMessage(message)
            }
        })
    }

    private fun chooseType(anchor: View) {
        val popupMenu = PopupMenu(anchor.context, anchor)
        // Each item's id is its index, so the click handler maps the id back to the same list.
        eventTypes.forEachIndexed { index, type -> popupMenu.menu.add(0, index, index, type.title) }
        popupMenu.setOnMenuItemClickListener { item ->
            event.event_type = eventTypes[item.itemId].title
            showChoices()
            true
        }
        popupMenu.show()
    }

    private fun pickDate(date: LocalDate, onPicked: (LocalDate) -> Unit) {
        // The picker counts months from zero, so one is added and subtracted. March goes to the
        // picker as 2 and comes back as 3.
        DatePickerDialog(requireContext(), { _, year, month, day -> onPicked(LocalDate.of(year, month + 1, day)) },
            date.year, date.monthValue - 1, date.dayOfMonth).show()
    }

    private fun pickTime(time: LocalTime, onPicked: (LocalTime) -> Unit) {
        TimePickerDialog(requireContext(), { _, hour, minute -> onPicked(LocalTime.of(hour, minute)) },
            time.hour, time.minute, DateFormat.is24HourFormat(requireContext())).show()
    }

    private fun showDates() {
        // Returns early when the view is gone.
        val view = view ?: return
        val allDay = view.findViewById<CheckBox>(R.id.all_day_checkbox).isChecked
        val dayFormat = DateTimeFormatter.ofPattern("EEE d MMM yyyy")
        val timeFormat = DateTimeFormatter.ofPattern(if (DateFormat.is24HourFormat(requireContext())) "HH:mm" else "h:mm a")
        view.findViewById<Button>(R.id.start_date_button).text = dayFormat.format(start)
        view.findViewById<Button>(R.id.end_date_button).text = dayFormat.format(end)
        view.findViewById<Button>(R.id.start_time_button).text = timeFormat.format(start)
        view.findViewById<Button>(R.id.end_time_button).text = timeFormat.format(end)
        // All day hides the time buttons but keeps the times, so unticking restores them.
        view.findViewById<Button>(R.id.start_time_button).visibility = if (allDay) View.GONE else View.VISIBLE
        view.findViewById<Button>(R.id.end_time_button).visibility = if (allDay) View.GONE else View.VISIBLE
    }

    private fun showChoices() {
        val view = view ?: return
        view.findViewById<Button>(R.id.event_type_button).text = event.event_type ?: "Choose type"
        // An empty name counts as none and shows the prompt.
        view.findViewById<Button>(R.id.client_button).text = event.client_name?.takeIf { it.isNotEmpty() } ?: "Choose client"
        view.findViewById<Button>(R.id.workout_button).text = event.workout_title?.takeIf { it.isNotEmpty() } ?: "Choose workout plan"
    }

    /** Sends the event; once saved the calendar reloads and this screen closes. */
    private fun save() {
        // Everything is written into the event before the request, so a failed save leaves these
        // values in memory for the next try.
        val view = requireView()
        val allDay = view.findViewById<CheckBox>(R.id.all_day_checkbox).isChecked
        val format = DateTimeFormatter.ofPattern(SERVER_FORMAT)
        event.title = view.findViewById<EditText>(R.id.event_title_edit_text).text.toString()
        event.description = view.findViewById<EditText>(R.id.description_edit_text).text.toString()
        event.location = view.findViewById<EditText>(R.id.location_edit_text).text.toString()
        event.all_day = if (allDay) "1" else "0"
        // For all day, the start is midnight of the start day and the end is 23:59 of the end day.
        // With 9:00 to 10:00 on one day, this sends 00:00:00 to 23:59:00 of that day.
        event.event_start = format.format(if (allDay) start.toLocalDate().atStartOfDay() else start)
        event.event_end = format.format(if (allDay) end.toLocalDate().atTime(23, 59) else end)
        ApiClient.saveEvent(event, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // Reaches the calendar through its static handle; when that is null no reload
                // happens.
                CalendarMainProvider.instance?.refreshAllData()
                context?.getActivity()?.topNavController()?.popBackStack()
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                activity?.showFailureMessage(message)
            }
        })
    }

    companion object {
        /**
         * The same pattern parses the incoming event times and formats the outgoing ones.
         */
        private const val SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss"
    }
}
