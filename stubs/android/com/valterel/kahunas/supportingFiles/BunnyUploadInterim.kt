// INTERIM stand-in (issue 3) for the app's own KIOBunnyUploadManager, BunnyLibrary and
// BunnyUploadingProgressListener, which the check-ins issue (4) brings into the build
// (supportingFiles/KIOBunnyUploadManager.kt is still on app/pom.xml's exclude list). Only the
// members the client home calls. Delete this file when issue 4 lands: the compiler then reports
// these classes twice.
package com.valterel.kahunas.supportingFiles

enum class BunnyLibrary {
    CheckIn
}

interface BunnyUploadingProgressListener {
    fun setProgress(progress: Float, type: BunnyLibrary)
}

class KIOBunnyUploadManager {
    var listener: BunnyUploadingProgressListener? = null

    companion object {
        val shared: KIOBunnyUploadManager by lazy { KIOBunnyUploadManager() }
    }
}
