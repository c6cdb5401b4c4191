/*
 * Downloads the document on a background thread into a cache file, then, back on the main thread,
 * hands that file to the PDF view or shows the error. binding is set in onCreateView and cleared
 * in onDestroyView, so the main-thread step checks it before it touches any view, and a download
 * that ends after the view is gone shows nothing.
 */
package com.valterel.kahunas.uiUtils

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valterel.kahunas.R
import com.valterel.kahunas.databinding.FragmentPDFViewBinding
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Shows a PDF document: the "docUrl" argument is downloaded to the cache and its pages shown, under
 * the "title" argument. The download button hands the address to the system to save or open.
 */
class PDFViewFragment : Fragment() {

    var binding: FragmentPDFViewBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentPDFViewBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument becomes an empty string, which goes to both the download button and
        // load.
        val docUrl = arguments?.getString("docUrl") ?: ""
        view.findViewById<TextView>(R.id.title_text_view).text = arguments?.getString("title") ?: ""
        view.findViewById<ImageButton>(R.id.back_button).setOnClickListener { activity?.onBackPressed() }
        binding?.downloadButton?.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(docUrl)))
        }
        load(docUrl)
    }

    private fun load(docUrl: String) {
        binding?.progressBar?.visibility = View.VISIBLE
        // The name comes from docUrl.hashCode(), so the same address always maps to the same cache
        // file, and each load overwrites it.
        val file = File(requireContext().cacheDir, "document-${docUrl.hashCode()}.pdf")
        val main = Handler(Looper.getMainLooper())
        // The blocking execute() call must stay off the main thread; each load builds its own
        // OkHttpClient.
        Thread {
            val error = try {
                OkHttpClient().newCall(Request.Builder().url(docUrl).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IllegalStateException("The document could not be downloaded")
                    file.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
                }
                // A null error tells showDocument that the file was written.
                null
            } catch (e: Exception) {
                e.message ?: "The document could not be downloaded"
            }
            main.post { showDocument(file, error) }
        }.start()
    }

    private fun showDocument(file: File, error: String?) {
        val binding = binding ?: return
        binding.progressBar.visibility = View.GONE
        try {
            // Rethrowing the download error sends download and rendering failures through the same
            // single message path.
            if (error != null) throw IllegalStateException(error)
            binding.activityMainPdfView.fromFile(file).show()
        } catch (e: Exception) {
            activity?.showFailureMessage(e.message ?: "The document could not be shown")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
