package com.valterel.kahunas.supportingFiles.network

import android.app.AlertDialog
import android.content.Context

/**
 * Shows the upload progress of the files of one request. Each file takes an index; show() puts up
 * the progress dialog when there are files to upload, and it closes when all have been sent.
 */
class ProgressTracker(val context: Context) : ProgressListener {

    private val progress = ArrayList<Float>()
    private var dialog: AlertDialog? = null

    /** A new file's position among the tracked ones. */
    fun index(): Int {
        // Every file must take its index before show(), because show() does nothing while no file
        // is tracked.
        progress.add(0f)
        return progress.size - 1
    }

    fun show() {
        if (progress.isEmpty()) return
        dialog = AlertDialog.Builder(context).setTitle("Uploading").setMessage(text()).setCancelable(false).create()
        dialog?.show()
    }

    override fun setProgress(progress: Float, position: Int) {
        // Positions that index() never handed out are ignored.
        if (position !in this.progress.indices) return
        this.progress[position] = progress
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            dialog?.setMessage(text())
            // The dialog can't be cancelled, so it stays until every file has reported 1.
            if (this.progress.all { it >= 1f }) dialog?.dismiss()
        }
    }

    /**
     * The mean over all files: two files at 1 and 0.5 show 75%.
     */
    private fun text() = "${(progress.average() * 100).toInt()}%"
}
