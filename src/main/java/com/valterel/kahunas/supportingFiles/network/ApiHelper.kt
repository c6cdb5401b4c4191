package com.valterel.kahunas.supportingFiles.network

import android.os.Handler
import android.os.Looper
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.valterel.kahunas.supportingFiles.DataManager
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Runs the requests that ApiClient builds and hands the parsed reply to the caller's callback on
 * the main thread.
 */
class ApiHelper {

    interface ApiRequestCallback {
        fun onResponse(response: ApiResponse?)
        fun onFailure(code: Int?, message: String?, response: ApiResponse?)
    }

    companion object {
        /**
         * One client serves every request and is built on first use, so all calls share its
         * connection pool. Each call may take up to 60 s to connect, 60 s to read and 60 s to
         * write.
         */
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()
        }
    }

    /** A copy, in the app's cache, of the file at this path (a picked media file), for upload. */
    fun createTemporaryFile(context: android.content.Context, path: String): java.io.File {
        val source = java.io.File(path)
        // The copy takes the source file's name, so a second file with the same name overwrites
        // the earlier copy in the cache.
        val file = java.io.File(context.cacheDir, source.name)
        source.copyTo(file, overwrite = true)
        return file
    }

    /**
     * A reply with status 1 goes to onResponse; any other reply, one that is not the envelope, or
     * a failed connection goes to onFailure with the server's message or the error's.
     */
    fun run(request: Request, callback: ApiRequestCallback) {
        // OkHttp runs its callbacks on its own threads. Posting them to the main looper lets the
        // caller touch views.
        val main = Handler(Looper.getMainLooper())
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { callback.onFailure(null, e.message, null) }
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body and can be called only once. A missing body
                // becomes null, and Gson then gives null.
                val body = response.body?.string()
                // An empty body or one that isn't JSON leaves apiResponse null. The reply then
                // counts as a failure, whatever its HTTP code.
                val apiResponse = try {
                    Gson().fromJson(body, ApiResponse::class.java)
                } catch (e: Exception) {
                    null
                }
                main.post {
                    when {
                        apiResponse == null -> callback.onFailure(response.code, "Unexpected reply from the server", null)
                        // A missing status is not 1, so it counts as a failure.
                        apiResponse.status == 1 -> callback.onResponse(apiResponse)
                        else -> callback.onFailure(response.code, apiResponse.message, apiResponse)
                    }
                }
            }
        })
    }

    /**
     * What Glide loads for a server file: the address with the Authorization header that ApiClient
     * sends; null for no address.
     */
    fun getUrlWithHeaders(url: String?): GlideUrl? {
        if (url.isNullOrEmpty()) return null
        val headers = LazyHeaders.Builder()
        // With no signed-in user or no token, no Authorization header is added.
        DataManager.shared.currentUser?.token?.let { headers.addHeader("Authorization", "Bearer $it") }
        return GlideUrl(url, headers.build())
    }

    /** The first object with every field of the second laid over it. */
    fun concatJSONS(first: JsonObject, second: JsonObject?): JsonElement {
        // deepCopy leaves first unchanged. On a shared key the second's value wins: {"a":1,"b":2}
        // with {"b":3} gives {"a":1,"b":3}.
        val merged = first.deepCopy()
        second?.entrySet()?.forEach { (key, value) -> merged.add(key, value) }
        return merged
    }
}
