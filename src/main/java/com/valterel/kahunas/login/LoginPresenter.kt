package com.valterel.kahunas.login

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.KIOSceneDelegate
import com.valterel.kahunas.supportingFiles.KIOThemeManager

/** The sign-in screen's views: what the user typed, the loading state, and where buttons lead. */
class LoginPresenter(val controller: LoginActivity) {

    /**
     * Each view is nullable: if the layout lacks one, it stays null and calls on it do nothing.
     */
    val emailEditText: EditText? = controller.findViewById(R.id.email_edit_text)
    private val passwordEditText: EditText? = controller.findViewById(R.id.password_edit_text)
    private val uuidEditText: EditText? = controller.findViewById(R.id.uuid_edit_text)
    val loginButton: View? = controller.findViewById<Button>(R.id.login_button)
    val resetPasswordButton: View? = controller.findViewById(R.id.reset_password_button)
    val fingerprintButton: View? = controller.findViewById(R.id.fingerprint_button)
    val termsButton: View? = controller.findViewById(R.id.terms_button)
    private val loadingView: View? = controller.findViewById(R.id.loading_view)

    init {
        // In dev mode the fields for choosing a user, user type and server are shown.
        controller.findViewById<ImageView>(R.id.logo_image_view)?.setImageBitmap(KIOThemeManager.shared.logoImage())
        // The dev-mode choices (user uuid, user type, server) show only in dev mode.
        if (DataManager.isDevMode()) controller.findViewById<View>(R.id.dev_mode_view)?.visibility = View.VISIBLE
    }

    /** Hands on the email and password, or asks for them when either is empty. */
    fun getInput(callback: (String, String) -> Unit) {
        // The email is trimmed but the password is not, so spaces in a password are kept.
        val email = emailEditText?.text?.toString()?.trim() ?: ""
        val password = passwordEditText?.text?.toString() ?: ""
        // If either is empty, the callback is never called.
        if (email.isEmpty() || password.isEmpty()) {
            controller.showAlert(KIOThemeManager.shared.getAppTitle(), "Please enter your email and password", "Ok")
            return
        }
        callback(email, password)
    }

    /** Hands on the uuid of the user to sign in as, or asks for it when it is empty. */
    fun getInputDevMode(callback: (String) -> Unit) {
        // Trimmed, so a uuid of spaces alone counts as empty.
        val uuid = uuidEditText?.text?.toString()?.trim() ?: ""
        if (uuid.isEmpty()) {
            controller.showAlert(KIOThemeManager.shared.getAppTitle(), "Please enter the user's UUID", "Ok")
            return
        }
        callback(uuid)
    }

    fun showLoading() {
        loadingView?.visibility = View.VISIBLE
        // Disabled while loading, so a second tap does not start another sign-in.
        loginButton?.isEnabled = false
    }

    fun hideLoading() {
        loadingView?.visibility = View.GONE
        loginButton?.isEnabled = true
    }

    fun openForgotPassword() = openUrl(controller.getString(R.string.reset_password_url))

    fun openTerms() = openUrl(KIOThemeManager.shared.appTerms ?: "")

    private fun openUrl(url: String) {
        controller.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Signed in: the home of the saved user's kind replaces this screen. */
    fun endLogin() {
        KIOSceneDelegate.shared.setCurrentActivityFrom(controller)
    }
}
