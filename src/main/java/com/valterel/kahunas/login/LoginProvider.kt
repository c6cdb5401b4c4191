/*
 * Wires the login screen's buttons to actions and carries a sign-in through to the end. A tap
 * leads either to a fingerprint prompt or to reading input, then to login, which sends the request
 * through ApiClient and, on success, through an access check to finishSignIn, where the user is
 * stored and the screen is closed. The presenter owns the views and the loading indicator, and
 * this class keeps only the chosen user type. In dev mode, radio groups set that user type and the
 * shared ApiClient base URL, and both are saved after a successful login.
 */
package com.valterel.kahunas.login

import android.widget.RadioButton
import android.widget.RadioGroup
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ra.fingerprint_auth.FingerprintManager
import java.util.Locale

class LoginProvider(val controller: LoginActivity) {

    /**
     * Starts as "user" and changes only in dev mode, through the stored dev setting or the
     * user-type radio group; it is saved only by dev-mode logins.
     */
    private var selectedUserType: String = "user"
    private var presenter: LoginPresenter? = LoginPresenter(controller)

    init {

        //attach targets
        initTargets()
    }

    private fun initTargets() {

        //reset password button
        presenter?.resetPasswordButton?.setOnClickListener { presenter?.openForgotPassword() }

        //fingerprint button
        presenter?.fingerprintButton?.setOnClickListener { fingerprintAuth() }

        //terms button
        presenter?.termsButton?.setOnClickListener { presenter?.openTerms() }

        //login button
        presenter?.loginButton?.setOnClickListener { loginPressed() }

        //dev mode
        if (DataManager.isDevMode()) {

            // The buttons are checked here before the listeners below are attached, so
            // selectedUserType is set by hand and ApiClient.BASE_URL is left as it is.
            when (DataManager.shared.devModeUserType) {

                "user" -> {
                    selectedUserType = "user"
                    controller.findViewById<RadioButton>(R.id.login_user_type_client)?.isChecked = true
                }

                "coach" -> {
                    selectedUserType = "coach"
                    controller.findViewById<RadioButton>(R.id.login_user_type_coach)?.isChecked = true
                }
            }

            // The server is stored as a URL string, so it must equal one of the three known URLs
            // exactly; any other value leaves every server button unchecked.
            when (DataManager.shared.devModeServer) {
                ApiClient.BaseUrl.PreProduction.url -> controller.findViewById<RadioButton>(R.id.login_user_server_pre_prod).isChecked = true
                ApiClient.BaseUrl.Release.url -> controller.findViewById<RadioButton>(R.id.login_user_server_prod).isChecked = true
                ApiClient.BaseUrl.Staging.url -> controller.findViewById<RadioButton>(R.id.login_user_server_staging).isChecked = true
            }

            controller.findViewById<RadioGroup>(R.id.login_user_type_group)?.setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    R.id.login_user_type_client -> selectedUserType = "user"
                    R.id.login_user_type_coach -> selectedUserType = "coach"
                    R.id.login_user_type_childcoach -> selectedUserType = "child-coach"
                }
            }

            controller.findViewById<RadioGroup>(R.id.login_user_server_group)?.setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    // Writes the shared base URL at once, so the next login request goes to the
                    // chosen server.
                    R.id.login_user_server_pre_prod -> ApiClient.BASE_URL = ApiClient.BaseUrl.PreProduction.url
                    R.id.login_user_server_prod -> ApiClient.BASE_URL = ApiClient.BaseUrl.Release.url
                    R.id.login_user_server_staging -> ApiClient.BASE_URL = ApiClient.BaseUrl.Staging.url
                }
            }
        }
    }

    private fun fingerprintAuth() {
        //get username from email text
        val email = presenter?.emailEditText?.text

        // Typed text takes priority over the last saved username; if both are empty, the tap does
        // nothing.
        if (email != null && email.isNotEmpty()) getUserCredentials(email.toString())
        else {
            //get last username
            val lastUsername = DataManager.shared.lastUsername
            if (lastUsername != null && lastUsername.isNotEmpty()) getUserCredentials(lastUsername)
        }
    }

    private fun getUserCredentials(username: String) {
        val fingerprintManager = FingerprintManager.FingerprintBuilder(controller)
            .setTitle("Logging in with fingerprint")
            .setNegativeButtonText("Cancel").build()
        // The callback receives both the username and this provider.
        fingerprintManager.authenticate(UserCredentialsCallback(username, this))
    }

    private fun loginPressed() {
        // Dev mode only reads a UUID, because loginDevMode supplies fixed credentials.
        if (DataManager.isDevMode()) presenter?.getInputDevMode { uuid -> loginDevMode(uuid) }
        else presenter?.getInput { email, password -> login(email, password) }
    }

    /**
     * The username is saved before the request, so it is kept even when the login fails and the
     * fingerprint path can fall back to it.
     */
    fun login(username: String, password: String, devModeUUID: String? = null) {

        //save username
        DataManager.shared.saveLastUsername(username)

        //show loading animation
        presenter?.showLoading()

        //process login
        ApiClient.login(username, password, object : ApiHelper.ApiRequestCallback {
            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                //hide loading animation
                presenter?.hideLoading()

                //display failure message
                Extensions.showFailureMessage(controller, message)
            }

            override fun onResponse(response: ApiResponse?) {
                //hide loading animation
                presenter?.hideLoading()

                // A response with no data counts as a failure and shows a generic message.
                val userData = response?.data
                if (userData != null) {

                    if (DataManager.isDevMode()) {
                        // devModeUUID must not be null here; loginDevMode supplies it, but a
                        // dev-mode call without it would throw.
                        DataManager.shared.saveDevModeUserUUID(devModeUUID!!)
                        DataManager.shared.saveDevModeUserType(selectedUserType)
                        DataManager.shared.saveDevModeUserServer(ApiClient.BASE_URL)

                        finishSignIn(username, password, userData)
                    } else {
                        // If the data is not a JsonObject, the cast throws and the catch signs in
                        // without the access check; the catch also takes any exception thrown
                        // inside checkAppAccess.
                        try {
                            checkAppAccess(username, password, userData as JsonObject)
                        } catch (e: Exception) {
                            finishSignIn(username, password, userData)
                        }
                    }
                } else Extensions.showFailureMessage(controller, "Unable to login. Please contact support for help")
            }
        })
    }

    private fun loginDevMode(uuid: String) {
        login("dev.login@testers.example", "DEV_PASSWORD_PLACEHOLDER", uuid)
    }

    /**
     * Checks run in order: two username rules and a debuggable build each skip the check;
     * otherwise, when a coach id is set, one of the user's uuid fields must appear in the owner
     * and coach list.
     */
    fun checkAppAccess(username: String, password: String, userData: JsonObject) {

        //hide loading animation
        presenter?.hideLoading()

        //dev/debug
        if (username.lowercase(Locale.ROOT) == "reviewer@review.example") finishSignIn(username, password, userData)
        else if (username.lowercase(Locale.ROOT).contains("testers.example")) finishSignIn(username, password, userData)
        else if (DataManager.isDebuggable()) finishSignIn(username, password, userData)
        else {
            //get coach id
            var coachId = KIOThemeManager.shared.coachId
            if (coachId == null) coachId = ""

            //create master list of coach uuids/ids
            val coachesAndOwners = (KIOThemeManager.shared.ownersId ?: "") + "," + coachId

            // An empty coach id or "0" places no restriction and signs in directly.
            if (coachId.isNotEmpty() && coachId != "0") {

                //check uuid
                if (userData.has("uuid") && !userData.get("uuid").isJsonNull && coachesAndOwners.contains(userData["uuid"].asString)) {
                    finishSignIn(username, password, userData)
                    return
                }

                //check parent coach uuid
                if (userData.has("parent_coach_uuid") && !userData.get("parent_coach_uuid").isJsonNull && coachesAndOwners.contains(userData["parent_coach_uuid"].asString)) {
                    finishSignIn(username, password, userData)
                    return
                }

                //check coach uuid
                if (userData.has("coach_uuid") && !userData.get("coach_uuid").isJsonNull && coachesAndOwners.contains(userData["coach_uuid"].asString)) {
                    finishSignIn(username, password, userData)
                    return
                }
                // No field matched, so the user is not signed in; loading was already hidden at
                // the start.
                Extensions.showFailureMessage(controller, "Invalid email or password")
            } else finishSignIn(username, password, userData)
        }
    }

    /**
     * Gson maps the JSON onto KIOUser, and the user and credentials are stored before endLogin so
     * they are in place when the screen closes.
     */
    private fun finishSignIn(username: String, password: String, userData: JsonElement) {
        //save current user
        DataManager.shared.saveCurrentUser(Gson().fromJson(userData, KIOUser::class.java))
        DataManager.shared.saveCurrentUserCredentials(username, password)

        //end login activity
        presenter?.endLogin()
    }
}
