package com.valterel.kahunas.supportingFiles.network

/** Told how far the upload of the file at a position has gone, from 0 to 1. */
interface ProgressListener {
    fun setProgress(progress: Float, position: Int)
}
