/*
 * Keeps the calendar screen's state and loads its data from ApiClient through callbacks. Loaded
 * month events are passed on to the caller and not stored here, while requests and event types
 * replace their fields on each load. Hidden types are a set of titles: add, remove and check all
 * map a null title to the same empty key. The list or month mode is read from DataManager once,
 * when the model is created. The shared time pattern is set by setTimeFormat.
 */
package com.valterel.kahunas.calendar

import android.content.Context
import android.text.format.DateFormat
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEvent
import com.valterel.kahunas.supportingFiles.model.KIOEventType
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson
import java.time.LocalDate
import java.time.YearMonth

/**
 * The calendar's state: the month and day shown, month or list mode (kept across restarts), the
 * loaded events by day ("yyyy-MM-dd"), the pending requests, the event types and the hidden ones.
 */
class CalendarMainViewModel : ViewModel() {
    var selectedMonth: YearMonth = YearMonth.now()
    var selectedDate: LocalDate? = LocalDate.now()
    /**
     * Only the exact saved string "true" selects list mode. A missing value or any other value
     * gives month mode.
     */
    var listSelected: Boolean = DataManager.shared.getSavedString("calendarListSelected") == "true"
    var filteredEvents: HashMap<String, ArrayList<KIOCalendarEvent>> = hashMapOf()
    val dateFormat = "yyyy-MM-dd"

    var requests: ArrayList<KIOCalendarEvent> = arrayListOf()
    var eventTypes: ArrayList<KIOEventType> = arrayListOf()
    private val hiddenEventTypes = HashSet<String>()

    /**
     * Writes the shared companion value, so every reader of currentTimeFormat sees the device
     * setting only after this has run; until then it is "HH:mm". A 12-hour device gets "h:mm a",
     * which shows a time as "3:05 PM".
     */
    fun setTimeFormat(context: Context) {
        currentTimeFormat = if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"
    }

    /** The events of one month ("yyyy-MM"), of one client when a coach looks at that client. */
    fun loadEvents(month: String, userUuid: String?, callback: (ArrayList<KIOCalendarEvent>, String?) -> Unit) {
        ApiClient.calendarEvents(month, userUuid, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // The parsed list goes to the caller with a null error. On failure the caller gets
                // an empty list and a non-null error, which is empty when the server sent no
                // message.
                callback(events(response), null)
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                callback(arrayListOf(), message ?: "")
            }
        })
    }

    fun loadRequests(userUuid: String?, callback: (String?) -> Unit) {
        ApiClient.calendarRequests(userUuid, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // Replaces the whole list on each call. The requests sheet reads this field after
                // the callback.
                requests = events(response)
                callback(null)
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                // Clears the list on failure, so the sheet then shows no requests and not stale
                // ones.
                requests = arrayListOf()
                callback(message ?: "")
            }
        })
    }

    fun loadTypes(callback: () -> Unit) {
        ApiClient.calendarEventTypes(object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                val types = Gson().fromJson(response?.data, Array<KIOEventType>::class.java)
                // When Gson yields null, the result falls back to an empty list.
                eventTypes = ArrayList(types?.asList() ?: listOf())
                callback()
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                // On failure eventTypes keeps its previous value. The callback takes no error, so
                // callers cannot tell failure from success.
                callback()
            }
        })
    }

    /**
     * A null title is checked as the empty key, matching addHiddenEventType and
     * removeHiddenEventType.
     */
    fun isEventTypeHidden(type: String?): Boolean = hiddenEventTypes.contains(type ?: "")

    fun addHiddenEventType(type: KIOEventType) {
        hiddenEventTypes.add(type.title ?: "")
    }

    fun removeHiddenEventType(type: KIOEventType) {
        hiddenEventTypes.remove(type.title ?: "")
    }

    fun removeAllHiddenEventTypes() = hiddenEventTypes.clear()

    /**
     * Shared by loadEvents and loadRequests. When Gson yields null, the result is an empty list.
     */
    private fun events(response: ApiResponse?): ArrayList<KIOCalendarEvent> {
        val array = Gson().fromJson(response?.data, Array<KIOCalendarEvent>::class.java)
        return ArrayList(array?.asList() ?: listOf())
    }

    companion object {
        /** The Joda pattern of event times, 24-hour or 12-hour as the device is set. */
        var currentTimeFormat = "HH:mm"
    }
}
