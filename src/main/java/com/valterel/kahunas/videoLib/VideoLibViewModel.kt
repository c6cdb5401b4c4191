package com.valterel.kahunas.videoLib

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.model.KIOPagination

/** The exercise videos loaded so far and the paging of the list. */
class VideoLibViewModel : ViewModel() {
    val array = MutableLiveData<ArrayList<KIOExercise>>()
    /**
     * Starts true so the first page may be requested.
     */
    var loadMoreEnabled: Boolean = true
    var pagination: KIOPagination? = null
}
