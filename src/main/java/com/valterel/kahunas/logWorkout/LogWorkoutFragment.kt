package com.valterel.kahunas.logWorkout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R

/** The screen where the client logs a workout (or edits a logged one). */
class LogWorkoutFragment : Fragment() {
    /**
     * Kept on the class, not on an instance, so startWorkout and editWorkout can set it before
     * this screen exists, and it keeps its value until one of them sets it again.
     */
    companion object {
        /** True while a logged workout is being edited rather than a new one logged. */
        var isEditMode: Boolean = false
    }

    private var provider: LogWorkoutProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_log_workout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built only once the view exists, because the presenter looks its views up. Until then
        // provider is null and the calls below do nothing.
        provider = LogWorkoutProvider(this, ViewModelProvider(this).get(LogWorkoutViewModel::class.java))
    }

    override fun onResume() {
        super.onResume()
        // Registered on resume and unregistered on pause, so the timer broadcasts reach this
        // screen only while it is showing.
        provider?.registerStopwatchBroadcastReceiver()
        provider?.registerCountdownBroadcastReceiver()
        provider?.updateHeaderView()
        provider?.showViewingAsClientBtn()
    }

    override fun onPause() {
        provider?.unRegisterStopwatchBroadcastReceiver()
        provider?.unRegisterCountdownBroadcastReceiver()
        super.onPause()
    }
}
