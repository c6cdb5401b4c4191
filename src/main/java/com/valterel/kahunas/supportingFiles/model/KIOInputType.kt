package com.valterel.kahunas.supportingFiles.model

/** The input types of form fields, as KIOFormField.type carries them. */
enum class KIOInputType(val value: String) {
    text("text"),
    textarea("textarea"),
    number("number"),
    dropdown("dropdown"),
    radio("radio"),
    checkbox("checkbox"),
    date("date"),
    photo("photo"),
    /**
     * Fields of this type upload to the video host, not as file parts.
     */
    video("video"),
    document("document")
}
