package com.valterel.kahunas.supportingFiles

/** Told how far the upload to a library has gone, from 0 to 1. */
interface BunnyUploadingProgressListener {
    /**
     * type says which library's upload the progress belongs to.
     */
    fun setProgress(progress: Float, type: BunnyLibrary)
}
