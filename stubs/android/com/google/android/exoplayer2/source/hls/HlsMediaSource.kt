// Stands in for ExoPlayer 2's HlsMediaSource (not served): an HLS (m3u8) stream.
package com.google.android.exoplayer2.source.hls

import android.net.Uri
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

class HlsMediaSource(override val uri: Uri, override val dataSourceFactory: DefaultHttpDataSource.Factory) : MediaSource {
    class Factory(private val dataSourceFactory: DefaultHttpDataSource.Factory) {
        fun createMediaSource(uri: Uri) = HlsMediaSource(uri, dataSourceFactory)
    }
}
