package com.valterel.kahunas.supportingFiles.network

/** Told how far the upload of the file at position has got (0 to 1). */
interface ProgressListener {
    /**
     * Called from the thread that writes the request body, not necessarily the main thread.
     */
    fun setProgress(progress: Float, position: Int)
}
