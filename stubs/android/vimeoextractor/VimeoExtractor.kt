// Stands in for AndroidVimeoExtractor (vimeoextractor, not served): it fetches a video's player
// config and reads its progressive streams by quality. The config address is a setting,
// kahunas.vimeo.config (the stand-in server's /vimeo/config in tests and the start command), asked
// with ?id=<video id>.
package vimeoextractor

import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder

interface OnVimeoExtractionListener {
    fun onSuccess(video: VimeoVideo)
    fun onFailure(throwable: Throwable)
}

/** A video's streams: quality ("720p") to address. */
class VimeoVideo(val videoId: String, val streams: Map<String, String>)

class VimeoExtractor private constructor() {
    companion object {
        private val instance = VimeoExtractor()
        fun getInstance(): VimeoExtractor = instance
    }

    /** Answers on a background thread, as the library does. */
    fun fetchVideoWithURL(videoURL: String?, password: String?, listener: OnVimeoExtractionListener) {
        Thread {
            try {
                val id = videoURL?.trimEnd('/')?.substringAfterLast("/")?.takeIf { it.isNotEmpty() }
                    ?: throw IllegalArgumentException("Not a Vimeo link: $videoURL")
                val base = System.getProperty("kahunas.vimeo.config") ?: "https://player.vimeo.com/video/config"
                val config = JSONObject(URL("$base?id=" + URLEncoder.encode(id, "UTF-8")).readText())
                val progressive = config.optJSONObject("request")?.optJSONObject("files")?.optJSONArray("progressive")
                    ?: throw IllegalStateException(config.optString("message", "Video not found"))
                val streams = HashMap<String, String>()
                for (i in 0 until progressive.length()) {
                    val stream = progressive.getJSONObject(i)
                    streams[stream.getString("quality")] = stream.getString("url")
                }
                listener.onSuccess(VimeoVideo(id, streams))
            } catch (e: Exception) {
                listener.onFailure(e)
            }
        }.start()
    }
}
