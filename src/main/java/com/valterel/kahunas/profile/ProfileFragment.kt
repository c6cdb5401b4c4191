/*
 * Inflates the profile layout, then, once its view exists, gets a ProfileViewModel scoped to this
 * fragment and passes it, with the fragment, to a new ProfileProvider. The provider stays null
 * until the first onViewCreated, and a new one replaces it each time the view is made again.
 */
package com.valterel.kahunas.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R

/** The user's account: personal information and settings in two tabs, support and logout. */
class ProfileFragment : Fragment() {

    private lateinit var viewModel: ProfileViewModel

    var provider: ProfileProvider? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        provider = ProfileProvider(this, viewModel)
    }
}
