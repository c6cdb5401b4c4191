/*
 * Holds the habits screen's user, selected date and week list so they survive fragment recreation;
 * the fragment observes selectedDate and weekInfo.
 */
package com.valterel.kahunas.checkIn.viewDailyCheckIns.habits

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIODailyHabit
import com.valterel.kahunas.supportingFiles.model.KIOUser
import org.joda.time.DateTime

class ViewDailyHabitsViewModel : ViewModel() {
    var currentUser: MutableLiveData<KIOUser> = MutableLiveData()
    var selectedDate: MutableLiveData<DateTime> = MutableLiveData()
    var weekInfo: MutableLiveData<ArrayList<KIODailyHabit>> = MutableLiveData()

    init {
        // Starts on today, so the first load shows the current week.
        selectedDate.value = DateTime.now()
    }
}
