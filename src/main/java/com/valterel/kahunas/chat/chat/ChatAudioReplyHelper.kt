/*
 * Manages one voice-note recording at a time in the app's cache directory. Callers check
 * hasPermissions first, then call newAudioReply to start and stopRecording to finish;
 * recordingPath names the file. Each new recording, and deleteRecording, removes the previous
 * file.
 */
package com.valterel.kahunas.chat.chat

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaRecorder
import androidx.core.content.ContextCompat
import java.io.File

/** Records a voice note into a file with the microphone, once RECORD_AUDIO is granted. */
class ChatAudioReplyHelper(var controller: ChatFragment, var presenter: ChatPresenter?) {
    /**
     * Set only after recording has actually started; null otherwise.
     */
    var recordingPath: String? = null
    private var recorder: MediaRecorder? = null

    /** Whether the microphone may be used; asks for it when not. */
    fun hasPermissions(): Boolean {
        val context = controller.context ?: return false
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) return true
        // Only asks for permission and returns false, so the caller must try again after the user
        // answers.
        controller.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 1)
        return false
    }

    fun newAudioReply() {
        val context = controller.context ?: return
        // Removes any earlier note's file first, so only one file is kept.
        deleteRecording()
        val file = File.createTempFile("voice-note", ".m4a", context.cacheDir)
        try {
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.absolutePath)
                // MediaRecorder needs the source, format, encoder and file set, then prepare,
                // before start.
                prepare()
                start()
            }
            recordingPath = file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            file.delete()
            recorder?.release()
            recorder = null
        }
    }

    fun stopRecording() {
        try {
            // stop can throw, for example when almost nothing was recorded. The error is only
            // logged, and recordingPath still names the file.
            recorder?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Released whether or not stop succeeded, so the microphone is freed.
        recorder?.release()
        recorder = null
    }

    fun deleteRecording() {
        recordingPath?.let { File(it).delete() }
        recordingPath = null
    }
}
