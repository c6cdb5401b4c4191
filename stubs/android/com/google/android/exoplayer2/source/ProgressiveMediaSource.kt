// Stands in for ExoPlayer 2's ProgressiveMediaSource (not served): a single media file.
package com.google.android.exoplayer2.source

import android.net.Uri
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

class ProgressiveMediaSource(override val uri: Uri, override val dataSourceFactory: DefaultHttpDataSource.Factory) : MediaSource {
    class Factory(private val dataSourceFactory: DefaultHttpDataSource.Factory) {
        fun createMediaSource(uri: Uri) = ProgressiveMediaSource(uri, dataSourceFactory)
    }
}
