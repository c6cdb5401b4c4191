package com.valterel.kahunas.supportingFiles.model

import androidx.documentfile.provider.DocumentFile
import com.anilokcun.uwmediapicker.model.UwMediaPickerMediaModel
import com.valterel.kahunas.supportingFiles.Extensions
import java.io.File
import kotlin.math.roundToInt

/**
 * An attachment is either picked media (miMedia) or a document.
 */
data class KIOAttachment(
    var miMedia:UwMediaPickerMediaModel? = null,
    // Not kept in a saved draft: a picked document lives only as long as the app's access to it.
    @Transient var document:DocumentFile? = null
) {
    /**
     * With no media path, the type falls back to Document, even when only a document is set.
     */
    val fileType: KIOFileType get() {
        return miMedia?.mediaPath?.let { Extensions.getFileType(it) } ?: KIOFileType.Document
    }

    val sizeMB: Int get() {
        var size = 0L
        miMedia?.mediaPath?.let{
            try {
                size = File(it).length()
            }catch (ex: Exception){
                ex.printStackTrace()
            }
        }
        // The document's length wins over the media file's size. Bytes are divided by 1048576 and
        // rounded, so a 1.6 MB file reports 2 and anything under 0.5 MB reports 0.
        return (((document?.length() ?: size).toDouble() / 1048576.0)).roundToInt()
    }
}
