package com.valterel.kahunas.login

import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.ra.fingerprint_auth.FingerprintCallback

/**
 * A recognised fingerprint signs in with the password saved for this username at its last
 * sign-in; without one, or when the sensor fails, the user is told why.
 */
class UserCredentialsCallback(private val username: String, private val provider: LoginProvider) : FingerprintCallback {

    override fun onAuthenticationSucceeded() {
        // Null means no password is saved for this username, and no sign-in is tried.
        val password = DataManager.shared.savedPassword(username)
        if (password == null) {
            provider.controller.showAlert(KIOThemeManager.shared.getAppTitle(), "Please login with your password first, then fingerprint login is available for $username.", "Ok")
            return
        }
        // Uses the same login as typed credentials.
        provider.login(username, password)
    }

    override fun onAuthenticationFailed(message: String?) {
        // A null message falls back to a fixed text.
        provider.controller.showAlert(KIOThemeManager.shared.getAppTitle(), message ?: "Fingerprint not recognised", "Ok")
    }
}
