// Stand-in for the com.ra.fingerprint_auth fingerprint library (not served here): the fingerprint
// sensor is a device, so its answer is what a test sets in sensorResult; with nothing set there
// is no sensor.
package com.ra.fingerprint_auth

import android.app.Activity

interface FingerprintCallback {
    fun onAuthenticationSucceeded()
    fun onAuthenticationFailed(message: String?)
}

class FingerprintManager private constructor(private val activity: Activity, val title: String?, val negativeButtonText: String?) {

    companion object {
        /** The sensor's next answer: true for a recognised finger, false for another, null for no sensor. */
        var sensorResult: Boolean? = null
    }

    fun authenticate(callback: FingerprintCallback) {
        when (sensorResult) {
            true -> callback.onAuthenticationSucceeded()
            false -> callback.onAuthenticationFailed("Fingerprint not recognised")
            null -> callback.onAuthenticationFailed("This device has no fingerprint sensor")
        }
    }

    class FingerprintBuilder(private val activity: Activity) {
        private var title: String? = null
        private var negativeButtonText: String? = null

        fun setTitle(title: String) = apply { this.title = title }

        fun setNegativeButtonText(text: String) = apply { negativeButtonText = text }

        fun build() = FingerprintManager(activity, title, negativeButtonText)
    }
}
