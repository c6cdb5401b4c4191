package com.valterel.kahunas.client

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.valterel.kahunas.databinding.FragmentClientMainBinding

/**
 * The client home. Its provider is built once the view exists (the presenter reads the views); it
 * refreshes the header on each return, listens for the badges broadcast while the view lives, and
 * runs the goal countdown only while shown.
 */
class ClientMainFragment : Fragment() {

    companion object {
        /** The home on screen, for the parts that refresh it from elsewhere. */
        var instance: ClientMainFragment? = null
    }

    var provider: ClientMainProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentClientMainBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set with each new view; cleared on destroy only while it still points here, so a newer
        // home keeps its place.
        instance = this
        provider = ClientMainProvider(this)
        provider?.registerBadgesBroadcastReceiver()
    }

    override fun onResume() {
        super.onResume()
        provider?.updateHeader()
        // The goal countdown runs from resume to pause, so it never ticks while hidden.
        provider?.checkClientGoalStatus()
    }

    override fun onPause() {
        super.onPause()
        provider?.stopClientGoalStatus()
    }

    override fun onDestroyView() {
        provider?.unRegisterBadgesBroadcastReceiver()
        // Also stopped here, so stopping twice must be harmless.
        provider?.stopClientGoalStatus()
        // Dropped with the view; a resume before the next view does nothing.
        provider = null
        if (instance == this) instance = null
        super.onDestroyView()
    }
}
