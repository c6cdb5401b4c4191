// Stand-in for the Gleap feedback and bug-report SDK (io.gleap, not served here; a service): it
// only records what the app asks of it, so that the app runs without the service.
package io.gleap

import android.app.Application
import android.util.Log

class Gleap private constructor() {
    enum class SEVERITY { LOW, MEDIUM, HIGH }

    companion object {
        private val instance = Gleap()

        /**
         * apiKey is ignored; the real SDK connects with it.
         */
        @JvmStatic
        fun initialize(apiKey: String, application: Application) {
            Log.i("Gleap", "feedback stand-in initialised")
        }

        @JvmStatic
        fun getInstance(): Gleap = instance
    }

    var activationMethods: Array<GleapActivationMethod> = arrayOf()

    /** How many times the feedback screen was asked for. */
    var openCount = 0
        private set

    fun open() {
        openCount++
        Log.i("Gleap", "feedback screen asked for")
    }

    fun sendSilentBugReport(description: String, severity: SEVERITY) {
        Log.i("Gleap", "silent bug report ($severity): $description")
    }
}
