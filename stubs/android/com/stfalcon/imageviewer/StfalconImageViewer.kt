// Stands in for com.github.stfalcon-studio:StfalconImageViewer (not served): a full-screen dialog
// showing the image at the start position, loaded by the caller's ImageLoader.
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import com.stfalcon.imageviewer.loader.ImageLoader

class StfalconImageViewer<T> private constructor(private val builder: Builder<T>) {

    private var dialog: Dialog? = null

    fun show(): StfalconImageViewer<T> {
        val imageView = ImageView(builder.context)
        imageView.setBackgroundColor(Color.BLACK)
        builder.images.getOrNull(builder.startPosition)?.let { builder.imageLoader.loadImage(imageView, it) }
        dialog = Dialog(builder.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(imageView)
            show()
        }
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    class Builder<T>(context: Context?, val images: List<T>, val imageLoader: ImageLoader<T>) {
        val context: Context = context!!
        var startPosition = 0
            private set
        var hiddenStatusBar = true
            private set

        fun withStartPosition(position: Int): Builder<T> = apply { startPosition = position }

        fun withHiddenStatusBar(value: Boolean): Builder<T> = apply { hiddenStatusBar = value }

        fun show(): StfalconImageViewer<T> = StfalconImageViewer(this).show()
    }
}
