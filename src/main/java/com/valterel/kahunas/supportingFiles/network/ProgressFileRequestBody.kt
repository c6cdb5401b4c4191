package com.valterel.kahunas.supportingFiles.network

import android.content.Context
import android.webkit.MimeTypeMap
import androidx.documentfile.provider.DocumentFile
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.InputStream

/**
 * A file as a request body that tells its listener, at its position, how much of it has been
 * written.
 */
class ProgressFileRequestBody(
    private val contentType: MediaType?,
    private val length: Long,
    private val open: () -> InputStream,
    private val listener: ProgressListener?,
    private val position: Int
) : RequestBody() {

    companion object {
        /** The body of the file at this path; the callback gets it and the file's name. */
        fun initWithFilePath(path: String, listener: ProgressListener, context: Context, index: Int, callback: (RequestBody, String) -> Unit) {
            val file = File(path)
            if (!file.canRead()) throw IllegalArgumentException("Unable to read ${file.name}")
            callback(ProgressFileRequestBody(mimeType(file.name), file.length(), { file.inputStream() }, listener, index), file.name)
        }

        /** The body of a picked document, read through the tracker's context. */
        fun initWithFileDoc(doc: DocumentFile, tracker: ProgressTracker, callback: (RequestBody, String) -> Unit) {
            val name = doc.name ?: "file"
            val resolver = tracker.context.contentResolver
            // A provider that does not tell the size gives 0: the body is then sent without a length.
            val body = ProgressFileRequestBody((doc.type ?: "").toMediaTypeOrNull() ?: mimeType(name), doc.length().takeIf { it > 0 } ?: -1L, {
                resolver.openInputStream(doc.uri) ?: throw IllegalArgumentException("Unable to read $name")
            }, tracker, tracker.index())
            callback(body, name)
        }

        private fun mimeType(name: String): MediaType? =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase())?.toMediaTypeOrNull()
                ?: "application/octet-stream".toMediaTypeOrNull()
    }

    override fun contentType(): MediaType? = contentType

    override fun contentLength(): Long = length

    override fun writeTo(sink: BufferedSink) {
        val buffer = ByteArray(8192)
        var written = 0L
        open().use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                sink.write(buffer, 0, read)
                written += read
                listener?.setProgress(if (length > 0) written.toFloat() / length else 1f, position)
            }
        }
        listener?.setProgress(1f, position)
    }
}
