/*
 * Opens the PDF screen as a client with a document URL for which the fake server has no file, and
 * expects the download failure to be reported in a dialog.
 */
package com.valterel.kahunas.uiUtils

import androidx.core.os.bundleOf
import com.valterel.kahunas.R
import com.valterel.kahunas.vault.ScreenTestCase
import org.junit.Test

class PDFViewTest : ScreenTestCase() {

    @Test
    fun aDocumentThatCannotBeDownloadedSaysSo() {
        val activity = home(coach = false)
        open(activity, R.id.PDFViewFragment, bundleOf("docUrl" to server.url + "/uploads/missing.pdf", "title" to "Gone"))
        waitFor("the message") { latestDialogMessage() == "The document could not be downloaded" }
    }
}
