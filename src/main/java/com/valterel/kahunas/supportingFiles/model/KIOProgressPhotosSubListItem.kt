/*
 * Holds one progress photo entry: its date, photo and thumbnail strings.
 */
package com.valterel.kahunas.supportingFiles.model

data class KIOProgressPhotosSubListItem(val date: String,
                                                val photo: String,val thumbPhotos: String)
