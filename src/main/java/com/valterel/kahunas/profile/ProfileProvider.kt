/*
 * Wires the profile screen's buttons and loads its data, creating the presenter first so its tab
 * fragments exist before the user reload fills them. Back defers to the activity, logout asks for
 * confirmation in an alert, and support opens the Gleap widget.
 */
package com.valterel.kahunas.profile

import android.content.DialogInterface
import android.widget.ImageButton

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.ActionType
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.logoutAndMoveToLogin
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.model.KIOUser

import io.gleap.Gleap

class ProfileProvider(var controller: ProfileFragment, var viewModel: ProfileViewModel) {
    private var presenter: ProfilePresenter? = null

    init {
        this.presenter = ProfilePresenter(controller)

        initTargets()
        loadData()
    }

    private fun initTargets() {
        this.controller.requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            this.controller.activity?.onBackPressed()
        }

        this.controller.requireView().findViewById<ImageButton>(R.id.logout_button).setOnClickListener {
            this.askLogout()
        }

        this.controller.requireView().findViewById<ImageButton>(R.id.support_button).setOnClickListener {
            Gleap.getInstance().open()
        }
    }

    private fun loadData() {
        // Once the user is reloaded, both tab fragments are told to refresh; the presenter is
        // non-null here because init sets it before loadData runs.
        KIOUser.reloadUser {
            this.presenter?.details?.setUser()
            this.presenter?.settings?.setData()

        }
    }

    fun askLogout() {
        this.controller.context?.getActivity()?.let {activity ->

            val logoutHandler = DialogInterface.OnClickListener { dialog, _ ->
                this.controller.activity?.logoutAndMoveToLogin()
                dialog.dismiss()
            }

            val cancelHandler = DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }

            // Only the Logout button logs out and returns to login, while Cancel just dismisses;
            // nothing is shown if the context yields no activity.
            activity.showAlert("Logout", "Are you sure you want to logout?", null, null, "Cancel", cancelHandler, "Logout", logoutHandler)
        }
    }
}
