/*
 * Fills the form from the user that DataManager keeps, loads the avatar over the network on a
 * background thread, and lets the user pick a new avatar, which is copied to the cache. Save sends
 * the trimmed fields and any picked avatar to ApiClient.updateProfile as multipart parts; on
 * success the user is reloaded and the form is filled again through setUser. The binding exists
 * only from onCreateView to onDestroyView, so each callback that may run later reaches the widgets
 * through the nullable field.
 */
package com.valterel.kahunas.profile.account

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.valterel.kahunas.databinding.FragmentAccountDetailsBinding
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.showInfoMessage
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.net.URL

/** The "Personal Information" tab: name, email, phone and avatar, saved to the server. */
class AccountDetailsFragment : Fragment() {

    /**
     * Null outside the view's lifetime; callbacks that outlive the view check it before touching
     * widgets.
     */
    private var binding: FragmentAccountDetailsBinding? = null

    /** The picked avatar, sent with the next save. */
    private var avatarFile: File? = null

    /**
     * Registered as a field so it exists before the fragment starts, as the result API requires; a
     * cancelled pick gives a null uri and changes nothing.
     */
    private val pickAvatar = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { avatarPicked(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAccountDetailsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.editAvatarButton?.setOnClickListener { pickAvatar.launch("image/*") }
        binding?.saveButton?.setOnClickListener { save() }
        setUser()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /** Shows the saved user; before the tab has its view, the view shows it when made. */
    fun setUser() {
        val binding = binding ?: return
        val user = DataManager.shared.currentUser ?: return
        binding.firstNameEditText.setText(user.first_name)
        binding.lastNameEditText.setText(user.last_name)
        binding.emailEditText.setText(user.email)
        binding.phoneEditText.setText(user.phone)
        showAvatar(user.profile)
    }

    private fun avatarPicked(uri: Uri) {
        val context = context ?: return
        // One fixed cache name, so each pick overwrites the previous copy.
        val file = File(context.cacheDir, "avatar.jpg")
        context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        avatarFile = file
        binding?.avatarImageView?.setImageBitmap(BitmapFactory.decodeFile(file.path))
    }

    private fun showAvatar(url: String?) {
        if (url.isNullOrEmpty()) return
        // URL.openStream blocks on the network, so it runs off the main thread; any failure yields
        // null and leaves the current image as it is.
        Thread {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            // Views are touched only on the main thread, and through the field, since the view may
            // be gone by the time the download ends.
            Handler(Looper.getMainLooper()).post { bitmap?.let { binding?.avatarImageView?.setImageBitmap(it) } }
        }.start()
    }

    private fun save() {
        val binding = binding ?: return
        val params = HashMap<String, RequestBody>()
        params["first_name"] = ApiClient.toRequestBody(binding.firstNameEditText.text.toString().trim())
        params["last_name"] = ApiClient.toRequestBody(binding.lastNameEditText.text.toString().trim())
        params["email"] = ApiClient.toRequestBody(binding.emailEditText.text.toString().trim())
        params["phone"] = ApiClient.toRequestBody(binding.phoneEditText.text.toString().trim())
        // If ApiClient writes each key into its part header as name="<key>", this key closes the
        // name and adds the file's name as a filename attribute; the file is sent as image/jpeg.
        avatarFile?.let { params["profile\"; filename=\"${it.name}"] = it.asRequestBody("image/jpeg".toMediaTypeOrNull()) }

        // Stays disabled until either callback answers, so one tap sends one request.
        binding.saveButton.isEnabled = false
        ApiClient.updateProfile(params, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // Uses the fragment's field rather than the local captured above, so a view
                // destroyed in the meantime is not touched.
                this@AccountDetailsFragment.binding?.saveButton?.isEnabled = true
                // Cleared so the next save does not send the same avatar again.
                avatarFile = null
                KIOUser.reloadUser { setUser() }
                activity?.showInfoMessage(message = response?.message ?: "")
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                this@AccountDetailsFragment.binding?.saveButton?.isEnabled = true
                activity?.let { Extensions.showFailureMessage(it, message) }
            }
        })
    }
}
