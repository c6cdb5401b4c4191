// Stands in for com.github.stfalcon-studio:StfalconImageViewer (not served): the loader that
// puts an image into the viewer's ImageView.
package com.stfalcon.imageviewer.loader

import android.widget.ImageView

fun interface ImageLoader<T> {
    fun loadImage(imageView: ImageView, image: T)
}
