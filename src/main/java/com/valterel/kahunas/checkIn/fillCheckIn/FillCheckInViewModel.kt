package com.valterel.kahunas.checkIn.fillCheckIn

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import com.google.gson.Gson
import org.joda.time.DateTime

/**
 * Holds the check-in form being filled and keeps it as a draft, so leaving and reopening the
 * screen restores the answers.
 */
open class FillCheckInViewModel : ViewModel() {
    companion object {
        /**
         * There is one draft slot for all forms; the fill screen ignores a draft whose uuid
         * differs from the form it was given.
         */
        const val currentDataKey = "FillCheckIn.currentCheckIn"
        /**
         * Holds the day the draft was saved, as "d MMM".
         */
        const val checkInSavedDateKey = "FillCheckIn.dateCheckIn"

        /**
         * Removes the draft together with its saved date.
         */
        fun clearScreenCache() {
            DataManager.shared.deleteSavedString(currentDataKey)
            DataManager.shared.deleteSavedString(checkInSavedDateKey)
        }
    }

    open var currentCheckIn: MutableLiveData<KIOCheckInForm> = MutableLiveData()

    var isQnA: Boolean = false

    /** The check-in's date and time, "yyyy-MM-dd HH:mm:ss"; now until the user picks another. */
    var selectedDate: String = DateTime().toString("yyyy-MM-dd HH:mm:ss")

    /** The picked time, "HH:mm". */
    var selectedTime: String? = null

    /** The Q&A form's welcome video, played once the form is sent. */
    var welcomeVideo: String? = null

    open fun saveData() {
        // Gson writes a null form as the text "null", which reads back as no form.
        DataManager.shared.saveString(Gson().toJson(currentCheckIn.value), currentDataKey)
        DataManager.shared.saveString(DateTime().toString("d MMM"), checkInSavedDateKey)
    }

    open fun fetchData() {
        DataManager.shared.getSavedString(currentDataKey)?.let {
            // When there is no saved draft, the current form is left as it is.
            currentCheckIn.value = Gson().fromJson(it, KIOCheckInForm::class.java)
        }
    }
}
