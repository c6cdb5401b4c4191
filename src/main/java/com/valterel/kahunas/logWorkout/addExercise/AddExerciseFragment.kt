package com.valterel.kahunas.logWorkout.addExercise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.videoLib.VideoLibViewModel

/**
 * Picks an exercise from the library for the workout being logged: added at the end, into a
 * superset (argument "topPosition") or in place of one (argument "action" RESULT_FROM_SWAP_EXERCISE).
 */
class AddExerciseFragment : Fragment() {

    /**
     * Null until onViewCreated.
     */
    var provider: AddExerciseProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.video_lib_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reuses the video library's layout and view model. ViewModelProvider(this) gives this
        // screen its own VideoLibViewModel instance.
        provider = AddExerciseProvider(this, ViewModelProvider(this)[VideoLibViewModel::class.java])
    }
}
