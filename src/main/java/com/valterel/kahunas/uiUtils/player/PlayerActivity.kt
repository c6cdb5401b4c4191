/*
 * Plays the video named by the intent extra "VideoURL" and picks a view from the URL text. A URL
 * containing "youtu" (in any case) goes to the YouTube view once it is ready, using an id found by
 * regex. A URL containing "vimeo" is resolved by VimeoExtractor to a direct stream, or to the
 * Vimeo embed page in the WebView when no stream is found. Any other URL goes to AndroidPlayer.
 * Only that last path sets the player field, so the lifecycle forwarding does nothing for YouTube
 * or embed playback.
 */
package com.valterel.kahunas.uiUtils.player

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.valterel.kahunas.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import java.util.regex.Matcher
import java.util.regex.Pattern
import vimeoextractor.OnVimeoExtractionListener
import vimeoextractor.VimeoExtractor
import vimeoextractor.VimeoVideo

class PlayerActivity : AppCompatActivity() {
    /**
     * Stays null until playVideo runs, and the safe calls in the lifecycle methods make them
     * no-ops before then.
     */
    var player: AndroidPlayer? = null

    var youTubePlayer: YouTubePlayerView? = null
    var webView: WebView? = null
    var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(R.layout.activity_player)
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)

        youTubePlayer = findViewById(R.id.youtube_player_view)
        webView = findViewById(R.id.web_view)

        val extras = intent.extras
        var videoURL: String?

        if (extras != null) {
            videoURL = extras.getString("VideoURL")
            if (videoURL?.contains("youtu", true) == true) {
                youTubePlayer?.visibility = View.VISIBLE
                youTubePlayer?.getYouTubePlayerWhenReady(object : YouTubePlayerCallback {
                    override fun onYouTubePlayer(player: YouTubePlayer) {
                        // Extract video id in order to play
                        val videoId = extractYouTubeId(videoURL)
                        // A URL that contains "youtu" but fails the id pattern gives null, so an
                        // empty id is loaded.
                        player.loadVideo(videoId ?: "", 0f)
                    }
                })
            } else if (videoURL?.contains("vimeo", true) == true) {
                // Drop a trailing non-numeric path segment from the URL
                val id = videoURL?.split("/")?.lastOrNull() ?: ""
                // For example, ".../123456/abcdef" gives the id "abcdef", and the URL is cut to
                // ".../123456". A URL ending in "/" gives an empty id and is left as it is.
                if (id.isNotEmpty() && !TextUtils.isDigitsOnly(id)) {
                    videoURL = videoURL?.replace("/$id", "")
                }
                VimeoExtractor.getInstance().fetchVideoWithURL(videoURL, null, object : OnVimeoExtractionListener {
                    override fun onSuccess(video: VimeoVideo) {
                        // Try to get highest resolution possible
                        val videoUrl = video.streams.get("1080p")
                            ?: video.streams.get("960p")
                            ?: video.streams.get("720p")

                        // The view changes below must run on the UI thread, whichever thread
                        // delivers this callback.
                        runOnUiThread {
                            when {
                                videoUrl.isNullOrEmpty() -> {
                                    // This reads the possibly shortened URL, so a dropped trailing
                                    // non-numeric segment is not used as the embed id.
                                    val vimeoId = videoURL?.split("/")?.lastOrNull() ?: ""
                                    playVimeoEmbed(vimeoId)
                                }
                                else -> playVideo(videoUrl)
                            }
                        }
                    }

                    override fun onFailure(throwable: Throwable) {
                    }
                })
            } else {
                playVideo(videoURL)
            }
        }
    }

    fun playVideo(videoURL: String?) {
        findViewById<PlayerSurface>(R.id.player_view).visibility = View.VISIBLE
        // Each call builds a new AndroidPlayer on this surface and replaces the field.
        player = AndroidPlayer(this, findViewById(R.id.player_view), null)
        if(videoURL != null) {
            // Plain http is upgraded to https before parsing, and playback then starts from
            // position zero.
            player?.play(Uri.parse(videoURL.replace("http://", "https://")))
            player?.setCurrentPosition(0L, true)
        }
    }

    fun extractYouTubeId(url: String?): String? {
        var youtubeID : String? = null

        var videoUrl = url ?: ""

        // Get rid of playlist from URL if present
        if (videoUrl.contains("&list=", true)) {
            videoUrl = videoUrl.substringBefore("&list=")
        }
        val pattern =
                "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*"

        val compiledPattern: Pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE)

        val matcher: Matcher = compiledPattern.matcher(videoUrl)
        if (matcher.matches()) {
            youtubeID = matcher.group(1)
        }

        return youtubeID
    }

    fun playVimeoEmbed(videoId: String) {
        webView?.visibility = View.VISIBLE
        // The page's autoplay=1 relies on the settings below that enable JavaScript and turn off
        // the user-gesture requirement.
        var vimeoPlayer = "https://player.vimeo.com/video/$videoId?title=0&autoplay=1"

        // Setup webView
        webView?.webChromeClient = WebChromeClient()
        webView?.settings?.loadsImagesAutomatically = true
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.allowFileAccess = true
        webView?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView?.settings?.pluginState = WebSettings.PluginState.ON
        webView?.settings?.mediaPlaybackRequiresUserGesture = false
        webView?.settings?.domStorageEnabled = true

        webView?.settings?.setAppCacheMaxSize(1024L * 8)
        webView?.settings?.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        webView?.requestFocus(View.FOCUS_DOWN)
        webView?.settings?.setAppCacheEnabled(true)
        webView?.loadUrl(vimeoPlayer)
    }

    override fun onResume() {
        super.onResume()
        player?.resume()
    }

    override fun onPause() {
        player?.pause()
        super.onPause()
    }

    override fun onStop() {
        player?.stop()
        super.onStop()
    }

    override fun onDestroy() {
        player?.stop()
        // This releases the YouTube view whether or not it was used. The player is stopped again
        // here even though onStop already stopped it.
        youTubePlayer?.release()
        super.onDestroy()
    }
}
