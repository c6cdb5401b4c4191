/*
 * Shows one calendar event in a bottom sheet and offers the actions that apply to it: opening its
 * workout or client, editing or deleting it through a popup menu, or approving or rejecting it
 * when it is a request. newInstance packs the event and a request flag into the arguments;
 * onViewCreated binds the views, tints them with the accent colour, reads the arguments back and
 * hands them to setData, which fills each section through its own helper. Approve, reject and
 * delete go through ApiClient callbacks, and on success the sheet dismisses and asks the shared
 * CalendarMainProvider instance to reload.
 */
package com.valterel.kahunas.calendar

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEvent
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.uiUtils.Section
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson

class CalendarEventViewDialogFragment: BottomSheetDialogFragment() {
    /**
     * Every view field stays null until initUI runs, and all later writes use safe calls, so a
     * write made before binding does nothing and raises no error.
     */
    var colorView: FrameLayout? = null
    var titleText: TextView? = null
    var editButton: ImageView? = null
    var closeButton: ImageView? = null
    var requestedText: TextView? = null
    var typeText: TextView? = null
    var descriptionText: TextView? = null
    var allDayText: TextView? = null
    var timeText: TextView? = null
    var locationText: TextView? = null
    var locationView: LinearLayout? = null
    var workoutText: TextView? = null
    var workoutView: LinearLayout? = null
    var clientText: TextView? = null
    var clientView: LinearLayout? = null
    var rejectButton: Button? = null
    var approveButton: Button? = null


    companion object {
        /**
         * The keys "item_even" and "item_is_request" must match the ones onViewCreated reads back.
         * request defaults to false, which keeps the approve and reject row hidden.
         */
        fun newInstance(event: KIOCalendarEvent, request: Boolean = false): CalendarEventViewDialogFragment {
            val fragment = CalendarEventViewDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable("item_even", event)
            bundle.putBoolean("item_is_request", request)
            fragment.arguments = bundle
            return fragment
        }
    }

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // STYLE_NO_FRAME drops the default dialog frame so the sheet's look comes from
        // AppBottomSheetDialogTheme.
        setStyle(STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_calendar_event_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initUI must run first, because setTheme and setData only write to the fields it fills.
        initUI()
        setTheme()

        closeButton?.setOnClickListener { dismiss() }

        // The safe cast turns a missing or wrongly typed argument into null, and then setData is
        // skipped and the layout keeps its defaults.
        val event = arguments?.getSerializable("item_even") as? KIOCalendarEvent

        // Comparing with true makes a missing arguments bundle count as not a request.
        event?.let { setData(it, arguments?.getBoolean("item_is_request") == true) }
    }
    //endregion


    //region UI Setup
    fun setData(event: KIOCalendarEvent, isRequest: Boolean) {
        // A null or malformed event_color, which Color.parseColor rejects, is drawn grey.
        val color = DayViewContainer.eventColor(event)
        colorView?.setBackgroundColor(color)
        titleText?.text = event.title ?: ""
        // An automatic menstrual cycle entry (is_auto == 1) is labelled as predicted. Any other
        // event shows its raw event_type, or a blank if that is null.
        if (event.event_type == KIOCalendarEventTypeString.MenstrualCycle.value && event.is_auto == 1) {
            typeText?.text = KIOCalendarEventTypeString.PredictedMenstrualCycle.value
        } else {
            typeText?.text = event.event_type ?: ""
        }

        setDescription(event)
        setTime(event)
        setLocation(event)
        setWorkout(event)
        setClient(event)
        setupEditButton(event)

        // The request row is looked up here each time and is not cached in initUI.
        if (isRequest) {
            requireView().findViewById<LinearLayout>(R.id.request_view)?.visibility = View.VISIBLE
            approveButton?.setOnClickListener { respondToEvent(event, true) }
            rejectButton?.setOnClickListener { rejectPressed(event) }
        } else {
            requireView().findViewById<LinearLayout>(R.id.request_view)?.visibility = View.GONE
        }

        // The "requested" label starts hidden and only a client viewing an unconfirmed event
        // (confirm == "0") sees it. For a client viewing any other event, the edit button is shown
        // only for menstrual cycle events. For coaches, and for unconfirmed events, the edit
        // button keeps its visibility from the layout.
        requestedText?.visibility = View.GONE
        if (DataManager.shared.currentUser?.isClient == true) {
            if (event.confirm == "0") {
                requestedText?.visibility = View.VISIBLE
            } else {
                // check edit
                if (DataManager.shared.currentUser?.isClient == true) {
                    if (event.event_type == KIOCalendarEventTypeString.MenstrualCycle.value) {
                        editButton?.visibility = View.VISIBLE
                    } else {
                        editButton?.visibility = View.GONE
                    }
                }
            }
        }
    }

    fun setDescription(event: KIOCalendarEvent) {
        if (event.description.isNullOrEmpty()) {
            descriptionText?.visibility = View.GONE
        } else {
            val description = event.description ?: ""
            // Html.fromHtml treats raw newlines as plain whitespace, so each one is turned into a
            // <br> to keep the line breaks. For example, "Bring water\nArrive early" shows as two
            // lines.
            val descriptionWithBreaks = description.replace("\n", "<br>")
            val html = Html.fromHtml(descriptionWithBreaks)

            descriptionText?.text = html
            descriptionText?.visibility = View.VISIBLE
        }
    }

    fun setTime(event: KIOCalendarEvent) {
        // all_day is a string flag, and only the exact value "1" shows the all-day label.
        if (event.all_day == "1") {
            allDayText?.visibility = View.VISIBLE
        } else {
            allDayText?.visibility = View.GONE
        }

        timeText?.text = event.getFullDateString()
    }

    fun setLocation(event: KIOCalendarEvent) {
        // An empty or null location hides the whole row. Otherwise only the text view is made
        // visible, and the row keeps the visibility it has in the layout.
        if (event.location.isNullOrEmpty()) {
            locationView?.visibility = View.GONE
        } else {
            val html = Html.fromHtml(event.location ?: "")
            locationText?.text = html
            locationText?.visibility = View.VISIBLE
        }
    }

    fun setWorkout(event: KIOCalendarEvent) {
        val workoutTitle = event.workout_title.orEmpty()
        val workoutUuid = event.workout_uuid.orEmpty()
        // The workout row needs both a title and a uuid. If either one is missing or empty, the
        // row is hidden and gets no click handler.
        if (workoutTitle.isEmpty() || workoutUuid.isEmpty()) {
            workoutView?.visibility = View.GONE
        } else {
            workoutText?.text = event.workout_title ?: ""
            workoutView?.visibility = View.VISIBLE
            workoutView?.setOnClickListener {
                val bundle = Bundle()
                bundle.putSerializable("plansSection", Section.WorkoutPlans)
                // The plan screen gets a plan built only from the event's uuid and title,
                // serialised with Gson under "plan" and paired with the WorkoutPlans section.
                val workoutPlan = KIOWorkoutPlan(
                    uuid = event.workout_uuid,
                    plan_name = event.workout_title
                )
                bundle.putString("plan", Gson().toJson(workoutPlan))
                // If the fragment has lost its context, or no activity or top nav controller can
                // be found, the tap does nothing.
                context?.let { context ->
                    context.getActivity()?.let { activity ->
                        activity.topNavController()?.navigateTo(R.id.viewPlanContainerFragment, bundle=bundle)
                    }
                }
            }
        }
    }

    fun setClient(event: KIOCalendarEvent) {
        // The client row is only for coaches, and it needs both client_name and user_uuid. For
        // clients and every other user it stays hidden.
        if (DataManager.shared.currentUser?.isCoach == true) {
            val clientName = event.client_name.orEmpty()
            val clientUuid = event.user_uuid.orEmpty()
            if (clientName.isEmpty() || clientUuid.isEmpty()) {
                clientView?.visibility = View.GONE
            } else {
                clientText?.text = event.client_name ?: ""
                clientView?.visibility = View.VISIBLE
                clientView?.setOnClickListener { view ->
                    val user = KIOUser(uuid = event.user_uuid,  name = event.client_name)
                    view.context.getActivity()?.let {
                        it.topNavController()?.navigateTo(R.id.viewClientFragment, bundleOf("user" to Gson().toJson(user)))
                    }
                }
            }
        } else {
            clientView?.visibility = View.GONE
        }
    }

    fun setupEditButton(event: KIOCalendarEvent) {
        editButton?.setOnClickListener { view ->
            val popupMenu = PopupMenu(view.context, view)
            // The ids 1 and 2 given here are what the when below matches on, so they must change
            // together.
            popupMenu.menu.add(0, 1, 1, "Edit")
            popupMenu.menu.add(0, 2, 2, "Delete")

            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    1 -> {
                        // Edit Event
                        editEvent(event)
                    }
                    2 -> {
                        // Delete Event
                        deleteEventPressed(event)
                    }
                }
                // The listener returns true for every item, which marks the click as handled even
                // for an id it does not match.
                true
            }
            popupMenu.show()
        }
    }
    //endregion


    //region Data Methods
    fun editEvent(event: KIOCalendarEvent) {
        // The whole event is sent to the edit screen as JSON under "event". The sheet is then
        // dismissed whether or not navigation took place.
        context?.let { context ->
            context.getActivity()?.let { activity ->
                activity.topNavController()?.navigateTo(R.id.editCalendarEventFragment, bundleOf("event" to Gson().toJson(event)))
            }
        }

        dismiss()
    }

    fun deleteEventPressed(event: KIOCalendarEvent) {
        // Only the confirm button of this alert goes on to the delete request. Cancel just closes
        // the alert.
        activity?.showAlert(
            "Delete Event?",
            "Are you sure you want to delete this event?",
            "Delete",
                    { dialog, _ -> dialog?.dismiss(); deleteEvent(event) },
        cancelText = "Cancel",
        cancelListener = { dialog, _ -> dialog?.dismiss() },
        )
    }

    fun deleteEvent(event: KIOCalendarEvent) {
        val eventUUID = event.uuid
        // An event without a uuid sends no request and shows no message, so the sheet stays open.
        if (eventUUID != null) {
            ApiClient.deleteEvent(eventUUID, object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    // On success the sheet closes and the calendar reloads if a provider instance
                    // exists. On failure the sheet stays open and the server's message is shown on
                    // the activity.
                    dismiss()
                    CalendarMainProvider.instance?.refreshAllData()
                }

                override fun onFailure(errorCode: Int?, errorMessage: String?, response: ApiResponse?) {
                    activity?.let { context -> context.showFailureMessage(errorMessage) }
                }

            })
        }
    }

    /**
     * The approve button calls this with approve true and an empty description. The reject path
     * passes false with the text typed into the reject dialog.
     */
    private fun respondToEvent(event: KIOCalendarEvent, approve: Boolean, description: String = "") {
        val eventUUID = event.uuid
        if (eventUUID != null) {
            ApiClient.acceptRequest(eventUUID, approve, description, object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    dismiss()
                    // A response also changes the pending-request list, so the requests dialog
                    // reloads as well as the calendar.
                    CalendarRequestsDialogFragment.instance?.loadData()
                    CalendarMainProvider.instance?.refreshAllData()
                }

                override fun onFailure(errorCode: Int?, errorMessage: String?, response: ApiResponse?) {
                    activity?.let { context -> context.showFailureMessage(errorMessage) }
                }

            })
        }
    }

    fun rejectPressed(event: KIOCalendarEvent) {
        // The Reject dialog builds its own four-line text field for a reason, and reads the text
        // only when its Reject button is pressed.
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Reject")

        // Create and add EditText directly without LayoutInflater
        val input = EditText(requireContext())
        input.hint = "Description"
        input.setSingleLine(false)
        input.setLines(4)
        input.maxLines = 4
        input.gravity = Gravity.TOP or Gravity.LEFT
        input.isHorizontalScrollBarEnabled = false

        builder.setView(input)

        builder.setPositiveButton("Reject") { dialog, _ ->
            dialog.dismiss()
            respondToEvent(event, false, input.text.toString())
        }

        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.dismiss()
        }

        // AlertDialog creates its buttons only when it is shown, so getButton must come after
        // show() or it returns null.
        val dialog = builder.create()
        dialog.show()

        val accentColor = KIOThemeManager.shared.accentColor()

        // A null accent colour leaves the buttons with the dialog theme's default colours.
        if (accentColor != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(accentColor)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(accentColor)
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(accentColor)
        }
    }
    //endregion


    //region UI Setup
    fun initUI() {
        // requireView throws an IllegalStateException if the fragment has no view yet, so this can
        // only be called after onCreateView has returned the inflated layout.
        colorView = requireView().findViewById(R.id.color_view)
        titleText = requireView().findViewById(R.id.title_text_view)
        editButton = requireView().findViewById(R.id.option_button)
        closeButton = requireView().findViewById(R.id.close_button)
        requestedText = requireView().findViewById(R.id.request_text_view)
        typeText = requireView().findViewById(R.id.type_text_view)
        descriptionText = requireView().findViewById(R.id.description_text_view)
        allDayText = requireView().findViewById(R.id.all_day_text_view)
        timeText = requireView().findViewById(R.id.time_text_view)
        locationText = requireView().findViewById(R.id.location_text_view)
        locationView = requireView().findViewById(R.id.location_view)
        workoutText = requireView().findViewById(R.id.workout_text_view)
        workoutView = requireView().findViewById(R.id.workout_view)
        clientText = requireView().findViewById(R.id.client_text_view)
        clientView = requireView().findViewById(R.id.client_view)
        rejectButton = requireView().findViewById(R.id.reject_button)
        approveButton = requireView().findViewById(R.id.approve_button)
    }

    fun setTheme() {
        // A null accent colour leaves the text and button colours from the layout untouched.
        val color = KIOThemeManager.shared.accentColor()

        if (color != null) {
            workoutText?.setTextColor(color)
            clientText?.setTextColor(color)
            rejectButton?.setTextColor(color)
            approveButton?.setBackgroundColor(color)
        }
    }
    //endregion
}
