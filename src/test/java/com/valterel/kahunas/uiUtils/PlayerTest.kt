/*
 * Checks how PlayerActivity chooses a player from its VideoURL extra: YouTube links use the
 * YouTube view, Vimeo links use a stream or an embedded page, and other links play directly over
 * HTTPS. MediaSourceBuilder is also checked on its own, for the source type it builds and the
 * request header it sets.
 */
package com.valterel.kahunas.uiUtils

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.uiUtils.player.MediaSourceBuilder
import com.valterel.kahunas.uiUtils.player.PlayerActivity
import com.valterel.kahunas.vault.ScreenTestCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PlayerTest : ScreenTestCase() {

    /**
     * setup drives the activity to resumed, so the player choice has already been made when this
     * returns.
     */
    private fun play(url: String): PlayerActivity =
        Robolectric.buildActivity(PlayerActivity::class.java, Intent(context, PlayerActivity::class.java).putExtra("VideoURL", url)).setup().get()

    @Test
    fun aYouTubeLinkPlaysInTheYouTubePlayer() {
        val player = play("https://youtu.be/dQw4w9WgXcQ")
        assertEquals(View.VISIBLE, player.findViewById<YouTubePlayerView>(R.id.youtube_player_view).visibility)
        // A YouTube link creates no media player.
        assertNull(player.player)
    }

    @Test
    fun youTubeIdsAreReadFromEachLinkForm() {
        // The activity is built only so that extractYouTubeId can be called on it.
        val player = play("https://youtu.be/dQw4w9WgXcQ")
        assertEquals("dQw4w9WgXcQ", player.extractYouTubeId("https://www.youtube.com/watch?v=dQw4w9WgXcQ"))
        // Query parameters after the v parameter are dropped from the id.
        assertEquals("dQw4w9WgXcQ", player.extractYouTubeId("https://www.youtube.com/watch?v=dQw4w9WgXcQ&list=PL123"))
        assertEquals("dQw4w9WgXcQ", player.extractYouTubeId("https://youtu.be/dQw4w9WgXcQ"))
        // A link without a video id gives null.
        assertNull(player.extractYouTubeId("https://www.youtube.com/channel"))
    }

    @Test
    fun aVimeoLinkPlaysItsBestStreamElseTheEmbed() {
        val player = play("https://vimeo.com/76979871/a1b2c3")
        waitFor("the stream") { player.player != null }
        // A Vimeo link with a second path segment is expected to play a stream, while one with
        // only the id falls back to the embed page with title off and autoplay on.
        assertEquals("https://vod.vimeo.example/76979871-720.mp4", player.player!!.source!!.uri.toString())
        val embed = play("https://vimeo.com/22222222")
        val web = embed.findViewById<WebView>(R.id.web_view)
        waitFor("the embed") { web.visibility == View.VISIBLE }
        assertEquals("https://player.vimeo.com/video/22222222?title=0&autoplay=1", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun anyOtherLinkPlaysOverHttpsFromTheStart() {
        val player = play("http://files.kahunas.example/exercises/2.mp4")
        // The http scheme is replaced with https, and playback starts at once from position 0.
        assertEquals("https://files.kahunas.example/exercises/2.mp4", player.player!!.source!!.uri.toString())
        assertTrue(player.player!!.isPlaying)
        assertEquals(0L, player.player!!.position)
    }

    @Test
    fun theMediaSourceFollowsTheLastPathSegment() {
        val builder = MediaSourceBuilder()
        // The type depends only on the last path segment: stream.m3u8 gives HLS even with mp4 in
        // the query, while clip.mp4 under an m3u8 folder, or a segment with no extension, gives a
        // progressive source.
        assertTrue(builder.build(Uri.parse("https://cdn.example/v/stream.m3u8?x=mp4")) is HlsMediaSource)
        assertTrue(builder.build(Uri.parse("https://cdn.example/m3u8/clip.mp4")) is ProgressiveMediaSource)
        assertTrue(builder.build(Uri.parse("https://cdn.example/v/clip")) is ProgressiveMediaSource)
        // Every built source sends the app's base URL as its Referer header.
        assertEquals(mapOf("Referer" to ApiClient.BASE_URL), builder.build(Uri.parse("https://cdn.example/a.mp3")).dataSourceFactory.defaultRequestProperties)
    }
}
