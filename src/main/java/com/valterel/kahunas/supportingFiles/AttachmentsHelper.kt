package com.valterel.kahunas.supportingFiles

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/** Plays and shares attachments for a screen. */
class AttachmentsHelper(var fragment: Fragment) {
    companion object {
        /** Opens the app's video player on this address. */
        fun playVideo(url: String, context: Context) {
            val intent = Intent().setClassName(context, "com.valterel.kahunas.uiUtils.player.PlayerActivity")
            intent.putExtra("VideoURL", url)
            if (Extensions.getActivity(context) == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** Offers the photo's address to the apps that can share it. */
        fun sharePhoto(url: String, context: Context) {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
            context.startActivity(Intent.createChooser(send, "Share"))
        }
    }
}
