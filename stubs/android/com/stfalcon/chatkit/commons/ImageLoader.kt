// Stands in for com.github.stfalcon:chatkit (not served): loads an image address into a view.
package com.stfalcon.chatkit.commons

import android.widget.ImageView

fun interface ImageLoader {
    fun loadImage(imageView: ImageView, url: String?, payload: Any?)
}
