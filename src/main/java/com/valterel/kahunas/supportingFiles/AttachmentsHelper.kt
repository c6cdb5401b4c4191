package com.valterel.kahunas.supportingFiles

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import com.anilokcun.uwmediapicker.model.UwMediaPickerMediaModel
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.openDoc
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.uiUtils.player.PlayerActivity
import java.io.File
import java.util.UUID

/**
 * Picks files for a screen (through the system's document picker), and opens what screens show:
 * a document in the PDF viewer, a video in the player, a photo shared.
 */
class AttachmentsHelper(var fragment: Fragment?) {

    /** Asks the user for files of this type; completion gets what was picked (empty if nothing). */
    fun attachFile(type: KIOFileType, completion: (ArrayList<KIOAttachment>) -> Unit) {
        // Without an activity nothing is launched, and completion is never called.
        val activity = fragment?.activity ?: return
        val mime = when (type) {
            KIOFileType.Photo -> "image/*"
            KIOFileType.Video -> "video/*"
            KIOFileType.Audio -> "audio/*"
            else -> "*/*"
        }
        // Registered for this one pick and dropped once it answers.
        var launcher: androidx.activity.result.ActivityResultLauncher<String>? = null
        // The registry is used directly with a random key, so the registration works after the
        // fragment is created and two picks never share a key. It has no lifecycle owner, so it
        // stays registered until unregister is called.
        launcher = activity.activityResultRegistry.register(UUID.randomUUID().toString(), ActivityResultContracts.GetContent()) { uri ->
            launcher?.unregister()
            // A cancelled pick gives an empty list; a completed pick gives exactly one attachment.
            completion(if (uri == null) ArrayList() else arrayListOf(attachmentOf(activity, uri, type)))
        }
        launcher.launch(mime)
    }

    /** A photo or video becomes media with a path on the device (copied from its provider); the rest a document. */
    private fun attachmentOf(context: Context, uri: Uri, type: KIOFileType): KIOAttachment {
        // Audio and other types stay a document reference to the uri, and nothing is copied.
        if (type != KIOFileType.Photo && type != KIOFileType.Video) return KIOAttachment(document = documentOf(context, uri))
        // A file uri is used in place. A content uri is copied into the cache as
        // "<uuid>-clip.mp4", or "<uuid>-media" when it has no name, so same-named picks never
        // collide.
        val path = if (uri.scheme == "file") uri.path!! else File(context.cacheDir, UUID.randomUUID().toString() + "-" + (documentOf(context, uri)?.name ?: "media")).also { copy ->
            context.contentResolver.openInputStream(uri)?.use { input -> copy.outputStream().use { input.copyTo(it) } }
        }.absolutePath
        return KIOAttachment(miMedia = UwMediaPickerMediaModel(path))
    }

    private fun documentOf(context: Context, uri: Uri): DocumentFile? =
        if (uri.scheme == "file") DocumentFile.fromFile(File(uri.path!!)) else DocumentFile.fromSingleUri(context, uri)

    fun playVideo(url: String) {
        fragment?.context?.let { playVideo(url, it) }
    }

    fun openDoc(url: String, title: String = "") {
        fragment?.context?.getActivity()?.openDoc(url, title)
    }

    companion object {
        fun playVideo(url: String, context: Context) {
            val intent = Intent(context, PlayerActivity::class.java).putExtra("VideoURL", url)
            // A non-activity context, such as the application, needs FLAG_ACTIVITY_NEW_TASK to
            // start an activity.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun sharePhoto(url: String, context: Context) {
            // Shares the URL as text, not the image itself.
            val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
            context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
