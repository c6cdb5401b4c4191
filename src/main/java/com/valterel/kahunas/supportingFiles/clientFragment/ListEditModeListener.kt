package com.valterel.kahunas.supportingFiles.clientFragment

/** Told when the user asks to reorder the home's sections (a long press on a row). */
interface ListEditModeListener {
    /**
     * Called on the long press, so the listener can switch the list into edit mode.
     */
    fun onRequestEnableEditMode()
}
