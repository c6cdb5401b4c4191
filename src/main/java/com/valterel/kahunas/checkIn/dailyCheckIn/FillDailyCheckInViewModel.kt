/*
 * Keeps the daily check-in form and its selected date in string storage across visits. saveData
 * writes them as JSON and text, fetchData reads them back, and clearScreenCache drops them after a
 * successful submit.
 */
package com.valterel.kahunas.checkIn.dailyCheckIn

import androidx.lifecycle.MutableLiveData
import com.valterel.kahunas.checkIn.fillCheckIn.FillCheckInViewModel
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import com.google.gson.Gson
import org.joda.time.DateTime

class FillDailyCheckInViewModel: FillCheckInViewModel() {
    companion object {
        const val currentDataKey = "FillDailyCheckIn.currentCheckIn"
        const val checkInSavedDateKey = "FillDailyCheckIn.dateCheckIn"
        const val checkInSelectedDateKey = "FillDailyCheckIn.selectedDateCheckIn"

        /**
         * The saved-date key is left in place. fetchData needs the form string as well, so after
         * this call it restores nothing.
         */
        fun clearScreenCache() {
            DataManager.shared.deleteSavedString(currentDataKey)
            DataManager.shared.deleteSavedString(checkInSelectedDateKey)
        }
    }

    override var currentCheckIn: MutableLiveData<KIOCheckInForm> = MutableLiveData()

    override fun saveData() {
        DataManager.shared.saveString(Gson().toJson(currentCheckIn.value), currentDataKey)
        // The save moment is stored as day and short month, for example "5 Mar". fetchData only
        // checks that this value is present and never compares it.
        DataManager.shared.saveString(DateTime().toString("d MMM"), checkInSavedDateKey)
        DataManager.shared.saveString(this.selectedDate, checkInSelectedDateKey)
    }

    override fun fetchData() {
        // A form is restored only when both the form JSON and the saved-date string exist. The
        // selected date is restored only inside that case.
        DataManager.shared.getSavedString(currentDataKey)?.let {strCheckIn ->
            DataManager.shared.getSavedString(checkInSavedDateKey)?.let {strDate ->
                currentCheckIn.value = (Gson().fromJson(strCheckIn, KIOCheckInForm::class.java))

                DataManager.shared.getSavedString(checkInSelectedDateKey)?.let {
                    selectedDate = it
                }
            }
        }
    }
}
