package com.valterel.kahunas.supportingFiles.network

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar

/**
 * A dialog with the upload progress of a request's files. Each file takes a position from
 * index(); the dialog shows the mean progress and closes itself when every file is sent.
 */
class ProgressTracker(val context: Context) : ProgressListener {
    private val progress = ArrayList<Float>()
    private var dialog: AlertDialog? = null
    private var bar: ProgressBar? = null
    private val main = Handler(Looper.getMainLooper())

    /** The position of one more file to follow. */
    fun index(): Int = synchronized(progress) {
        progress.add(0f)
        progress.size - 1
    }

    /** Shows the dialog while some file is still being sent; without files it shows nothing. */
    fun show() = main.post {
        if (dialog != null || isDone()) return@post
        bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
        dialog = AlertDialog.Builder(context).setTitle("Uploading").setView(bar).setCancelable(false).create()
        dialog?.show()
        update()
    }

    override fun setProgress(progress: Float, position: Int) {
        synchronized(this.progress) {
            if (position in this.progress.indices) this.progress[position] = progress
        }
        main.post { update() }
    }

    private fun isDone(): Boolean = synchronized(progress) { progress.all { it >= 1f } }

    private fun update() {
        val mean = synchronized(progress) { if (progress.isEmpty()) 1f else progress.sum() / progress.size }
        bar?.progress = (mean * 100).toInt()
        if (isDone()) {
            dialog?.dismiss()
            dialog = null
        }
    }
}
