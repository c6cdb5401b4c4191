package com.valterel.kahunas.supportingFiles.clientFragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.valterel.kahunas.client.ClientMainFragment

/** The local "update_badges" broadcast: the client home shows its badges. */
class UpdateBadgesBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Does nothing when there is no client home instance or provider, so the broadcast is then
        // dropped.
        ClientMainFragment.instance?.provider?.updateBadgesFromBroadcast()
    }
}
