package com.valterel.kahunas.supportingFiles

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import com.anilokcun.uwmediapicker.model.UwMediaPickerMediaModel
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.openDoc
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import java.io.File

/**
 * Picks photos, videos and documents for a fragment, and opens what attachments point to: a
 * document in the app's viewer, a video in PlayerActivity, a photo shared to other apps.
 * Photos and videos are copied to the app's cache and become media with a path; documents stay
 * documents.
 */
class AttachmentsHelper(var fragment: Fragment?) {
    private var pickedType: KIOFileType? = null
    private var pickedCallback: ((ArrayList<KIOAttachment>) -> Unit)? = null

    // Registered at once, as the fragment is still being created when its helpers are made.
    private val picker: ActivityResultLauncher<Array<String>>? = try {
        fragment?.registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris -> picked(uris) }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    companion object {
        fun playVideo(url: String, context: Context) {
            val intent = Intent().setClassName(context, "com.valterel.kahunas.uiUtils.player.PlayerActivity")
            intent.putExtra("VideoURL", url)
            if (context.getActivity() == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun sharePhoto(url: String, context: Context) {
            val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
            context.startActivity(Intent.createChooser(intent, null))
        }
    }

    /** Lets the user pick files of this type; the callback gets them (none when cancelled). */
    fun attachFile(type: KIOFileType, callback: (ArrayList<KIOAttachment>) -> Unit) {
        pickedType = type
        pickedCallback = callback
        picker?.launch(
            when (type) {
                KIOFileType.Photo -> arrayOf("image/*")
                KIOFileType.Video -> arrayOf("video/*")
                KIOFileType.Audio -> arrayOf("audio/*")
                else -> arrayOf("*/*")
            }
        )
    }

    fun openDoc(url: String, title: String = "") {
        fragment?.context?.getActivity()?.openDoc(url, title)
    }

    fun playVideo(url: String) {
        fragment?.context?.let { playVideo(url, it) }
    }

    private fun picked(uris: List<Uri>?) {
        val context = fragment?.context ?: return
        val attachments = ArrayList<KIOAttachment>()
        uris?.forEach { uri ->
            try {
                if (pickedType == KIOFileType.Photo || pickedType == KIOFileType.Video) {
                    val name = DocumentFile.fromSingleUri(context, uri)?.name ?: uri.lastPathSegment ?: "media"
                    val copy = File(context.cacheDir, System.currentTimeMillis().toString() + "-" + name)
                    context.contentResolver.openInputStream(uri)?.use { input -> copy.outputStream().use { input.copyTo(it) } }
                    attachments.add(KIOAttachment(miMedia = UwMediaPickerMediaModel(copy.absolutePath)))
                } else {
                    attachments.add(KIOAttachment(document = DocumentFile.fromSingleUri(context, uri)))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        pickedCallback?.invoke(attachments)
    }
}
