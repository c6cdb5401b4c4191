package com.valterel.kahunas.coach.plans

import com.valterel.kahunas.vault.ScreenTestCase
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Screen tests of the plans screens, which close what they leave open so that no window outlives them. */
abstract class PlansScreenTestCase : ScreenTestCase() {

    @After
    fun closeScreens() {
        // Idling first lets queued work show its dialogs, so they are dismissed before their
        // activities are destroyed.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        started.forEach { it.pause().stop().destroy() }
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
