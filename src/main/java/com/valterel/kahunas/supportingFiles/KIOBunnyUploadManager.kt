/*
 * Uploads a video to the video host in two asynchronous OkHttp requests. sendVideo first creates a
 * video entry by POSTing a title and reading its guid from the JSON reply, then uploadVideo PUTs
 * the file to that entry. Every result reaches the caller's callback as either an id or an error
 * message, on OkHttp's callback thread. The shared inProgress list holds each running upload's
 * library and progress, addressed by position. setUploadingProgress updates that list and passes
 * values to listener, while hasUploadingInProgress and getType read it.
 */
package com.valterel.kahunas.supportingFiles

import android.content.Context
import android.util.Log
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.supportingFiles.network.ProgressFileRequestBody
import com.valterel.kahunas.supportingFiles.network.ProgressListener
import com.valterel.kahunas.supportingFiles.network.ProgressTracker
import io.gleap.Gleap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.joda.time.DateTime
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

class KIOBunnyUploadManager {
	/**
	 * Entries are found by position: an upload's index is the list size when it started, and an
	 * entry is removed only when it finishes in last place.
	 */
	var inProgress: ArrayList<BunnyUploading> = ArrayList()
	var listener: BunnyUploadingProgressListener? = null
	/**
	 * When set, this receives progress from the request body in place of setUploadingProgress, and
	 * its index() replaces the list position given to the body.
	 */
	var progressTracker: ProgressTracker? = null

	companion object {
		val shared: KIOBunnyUploadManager by lazy { KIOBunnyUploadManager() }

		/** The video host's address, a setting of the host (system property "kahunas.videoHost"). */
		val videoHost: String
			get() = System.getProperty("kahunas.videoHost") ?: "https://video.bunnycdn.com"
	}

	/*
	Upload Video
	 */
	fun sendVideo(context: Context, video: KIOAttachment, library: BunnyLibrary, title: String? = null, completeCallback: (videoId: String?, error: String?) -> Unit) {
		// With no title, the name is the local time as day, month, year, then 12-hour hour, minute
		// and second, followed by "-android".
		createVideo(library, title ?: (DateTime.now().toString("ddMMyyyy-hhmmss") + "-android")) { videoGUID, errorMessage ->
			if (videoGUID.isNullOrEmpty().not()) {
				// The upload starts only after creation returns a non-empty guid; otherwise the
				// creation error goes straight to the caller with a null id.
				uploadVideo(context, video, library, videoGUID!!, completeCallback)
			} else {
				completeCallback(null, errorMessage)
			}
		}
	}


	/**
	 * Uses a client with three-minute timeouts to POST a JSON body holding only the title to the
	 * library's videos path, authorised by the library's AccessKey header.
	 */
	private fun createVideo(library: BunnyLibrary, title: String, completeCallback: (videoGUID: String?, errorMessage: String?) -> Unit) {
		try {
			val okHttpClient = OkHttpClient().newBuilder()
				.connectTimeout(3, TimeUnit.MINUTES)
				.readTimeout(3, TimeUnit.MINUTES)
				.writeTimeout(3, TimeUnit.MINUTES)
				.build()
			val mediaType = "application/*+json".toMediaTypeOrNull()
			val body = RequestBody.create(mediaType, JSONObject().put("title", title).toString())

			val request = Request.Builder()
				.url("$videoHost/library/${library.libraryId}/videos")
				.post(body)
				.addHeader("AccessKey", library.apiKey)
				.addHeader("Accept", "application/json")
				.addHeader("Content-Type", "application/*+json")
				.build()

			val call = okHttpClient.newCall(request)

			call.enqueue(object : Callback {
				override fun onFailure(call: Call, e: IOException) {
					Gleap.getInstance().sendSilentBugReport("** This is Silent Bug Report\n\ncreateVideo\n\n$e", Gleap.SEVERITY.LOW)
					completeCallback(null, e.localizedMessage)
				}

				override fun onResponse(call: Call, response: Response) {
					if (response.body != null) {
						// The body can be read only once, so it is kept as a string before
						// parsing.
						val string = response.body!!.string()
						// A reply that is not JSON or has no guid counts as a failed creation.
						val guid = try { JSONObject(string).optString("guid") } catch (e: Exception) { "" }

						// Success depends only on a non-empty guid in the reply, not on the HTTP
						// status.
						if (guid.isNotEmpty()) {
							completeCallback(guid, null)
						} else {
							completeCallback(null, "Video creation failed")
						}
					} else {
						completeCallback(null, "Video creation failed")
					}
				}
			})
		} catch (e: Exception) {
			e.printStackTrace()
			completeCallback(null, e.localizedMessage)
		}
	}

	private fun uploadVideo(context: Context, video: KIOAttachment, library: BunnyLibrary, videoId: String, completeCallback: (videoId: String?, error: String?) -> Unit) {
		try {
			val videoPath = video.miMedia?.mediaPath ?: ""
			// The position is taken before this upload's entry is added, so with two uploads
			// already listed it becomes 2.
			val index = inProgress.count()

			val client: OkHttpClient = OkHttpClient.Builder()
				.connectTimeout(2, TimeUnit.MINUTES)
				.readTimeout(2, TimeUnit.MINUTES)
				.writeTimeout(2, TimeUnit.MINUTES)
				.build()

			val trackerListener: ProgressListener = progressTracker ?: object : ProgressListener {
				override fun setProgress(progress: Float, position: Int) {
					setUploadingProgress(progress, position)
				}
			}

			// The request, the list entry and the call are all built inside the callback that
			// delivers the request body.
			ProgressFileRequestBody.initWithFilePath(videoPath, trackerListener, context, progressTracker?.index() ?: index) { requestBody, _ ->

				val request = Request.Builder()
					.url("$videoHost/library/${library.libraryId}/videos/${videoId}")
					.put(requestBody)
					.addHeader("AccessKey", library.apiKey)
					.addHeader("Accept", "application/json")
					.build()
				inProgress.add(BunnyUploading(library, index, 0f))
				val call = client.newCall(request)

				call.enqueue(object : Callback {
					override fun onFailure(call: Call, e: IOException) {
						Gleap.getInstance().sendSilentBugReport("** This is Silent Bug Report\n\nuploadVideo\n\n$e", Gleap.SEVERITY.LOW)
						e.printStackTrace()
						// A failed upload is marked as finished at 1 so that its entry can be
						// dropped like a completed one.
						setUploadingProgress(1f, index)
						completeCallback(null, e.localizedMessage)
					}

					override fun onResponse(call: Call, response: Response) {
						setUploadingProgress(1f, index)
						Log.d("Bunny", response.body?.string() ?: "")
						// A non-2xx reply reports its status code, e.g. "Video upload failed
						// (401)".
						if (response.isSuccessful) {
							completeCallback(videoId, null)
						} else {
							completeCallback(null, "Video upload failed (${response.code})")
						}
					}
				})
			}
		} catch (e: Exception) {
			Gleap.getInstance().sendSilentBugReport("** This is Silent Bug Report\n\nuploadVideo catch\n\n$e", Gleap.SEVERITY.LOW)
			e.printStackTrace()
			completeCallback(null, e.localizedMessage)
		}
	}

	/**
	 * Positions past the end are ignored. With two entries, progress 1 at position 1 removes that
	 * entry, but at position 0 the entry stays and is stored as 1.
	 */
	fun setUploadingProgress(progress: Float, position: Int) {
		if (inProgress.size > position) {
			updateUI(inProgress[position].type, progress)
			if (progress == 1f && position == inProgress.size - 1) {
				inProgress.removeAt(position)
			} else {
				inProgress[position].progress = progress
			}
		}
	}

	fun hasUploadingInProgress(type: BunnyLibrary): Boolean {
		// Libraries are matched by title, so two library objects with the same title count as the
		// same.
		return inProgress.any { it.type.title == type.title }
	}

	fun getType(taskId: Int): BunnyLibrary? {
		return inProgress.find { it.taskId == taskId }?.type
	}

	private fun updateUI(type: BunnyLibrary?, progress: Float) {
		type?.let {
			listener?.setProgress(progress, it)
		}
	}
}
