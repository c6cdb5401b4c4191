// Stand-in for the UwMediaPicker library's media model (com.anilokcun.uwmediapicker, not served
// here): a picked photo or video, by its path on the device.
package com.anilokcun.uwmediapicker.model

data class UwMediaPickerMediaModel(val mediaPath: String?)
