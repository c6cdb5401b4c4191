package com.valterel.kahunas.workout.logbook.exercises

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.model.KIOPagination
import com.valterel.kahunas.supportingFiles.model.KIOUser

/** The client whose history is shown, the library's exercises loaded so far and their paging. */
class ExercisesHistoryViewModel : ViewModel() {
    /**
     * Null until the fragment sets it from its argument.
     */
    val currentUser = MutableLiveData<KIOUser?>()
    val array = MutableLiveData<ArrayList<KIOExercise>>()
    /**
     * Null until a page has been loaded.
     */
    var pagination: KIOPagination? = null

    var loadMoreEnabled = true
}
