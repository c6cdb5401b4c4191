package com.valterel.kahunas.supportingFiles.network

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.InputStream

/**
 * A file's body for a multipart upload that tells its listener how much has been sent. fileName is
 * the name the upload carries.
 */
class ProgressFileRequestBody(
    val fileName: String,
    private val mime: String?,
    private val length: Long,
    private val open: () -> InputStream,
    private val listener: ProgressListener?,
    private val index: Int
) : RequestBody() {

    override fun contentType(): MediaType? = mime?.toMediaTypeOrNull()

    /**
     * OkHttp sends this as the part's size, so it must match the bytes open() yields.
     */
    override fun contentLength(): Long = length

    override fun writeTo(sink: BufferedSink) {
        val buffer = ByteArray(8192)
        var sent = 0L
        // open() is called on every writeTo, so a repeated write reads the file again from the
        // start. use closes the stream.
        open().use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                sink.write(buffer, 0, read)
                sent += read
                // Example: 8192 of 32768 bytes sent reports 0.25. With a length of 0 or less,
                // every chunk reports 1.
                listener?.setProgress(if (length > 0) sent.toFloat() / length else 1f, index)
            }
        }
        // Reports done after the last chunk, even for an empty file, so the tracker can close.
        listener?.setProgress(1f, index)
    }

    companion object {
        /** The body of a local file, handed to completion at once with its mime type. */
        fun initWithFilePath(path: String, listener: ProgressListener?, context: Context, index: Int, completion: (RequestBody, String?) -> Unit) {
            val file = File(path.removePrefix("file://"))
            val mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
            completion(ProgressFileRequestBody(file.name, mime, file.length(), { file.inputStream() }, listener, index), mime)
        }

        /** The body of a picked document, handed to completion at once with its mime type. */
        fun initWithFileDoc(doc: DocumentFile, listener: ProgressListener?, completion: (RequestBody, String?) -> Unit) {
            // Only a ProgressTracker listener supplies a content resolver. Otherwise the uri's
            // path is opened as a plain file.
            val resolver = (listener as? ProgressTracker)?.context?.contentResolver
            // index() adds a new slot to the tracker on every call, so each document takes one
            // slot.
            val index = (listener as? ProgressTracker)?.index() ?: 0
            val body = ProgressFileRequestBody(doc.name ?: "file", doc.type, doc.length(), {
                resolver?.openInputStream(doc.uri) ?: File(doc.uri.path!!).inputStream()
            }, listener, index)
            completion(body, doc.type)
        }
    }
}
