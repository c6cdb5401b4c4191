/*
 * Picks an ExoPlayer media source for a URI from its last path segment. Every request goes through
 * an HTTP data source that has a fixed user agent and a Referer of ApiClient.BASE_URL.
 */
package com.valterel.kahunas.uiUtils.player

import android.net.Uri
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

class MediaSourceBuilder() {


    fun build(uri: Uri): MediaSource {
        val lastSegment = uri.lastPathSegment ?: ""

        val dataSourceFactory: DefaultHttpDataSource.Factory = DefaultHttpDataSource.Factory()
            .setUserAgent("Navi-Android-Play")
            .setDefaultRequestProperties(mapOf("Referer" to ApiClient.BASE_URL))

        // These are substring checks run in order, so "a.mp4.m3u8" goes progressive because mp4 is
        // tested first. Only a segment containing "m3u8" but neither mp3 nor mp4 gets HLS, and a
        // null segment becomes "" and ends up progressive.
        if (lastSegment.contains("mp3")
            || lastSegment.contains("mp4")) {
            return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        }
        else if (lastSegment.contains("m3u8")) {
            return HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri)
        }
        else {
            return ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri)
        }
    }
}
