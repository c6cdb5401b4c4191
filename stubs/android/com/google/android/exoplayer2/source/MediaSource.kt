// Stands in for ExoPlayer 2's MediaSource (com.google.android.exoplayer2, not served): what a
// player would play, the media's address and the data source factory that fetches it.
package com.google.android.exoplayer2.source

import android.net.Uri
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

interface MediaSource {
    val uri: Uri
    val dataSourceFactory: DefaultHttpDataSource.Factory
}
