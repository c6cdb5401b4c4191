package com.valterel.kahunas.supportingFiles.model

/** What kind of file an attachment or URL holds, from its extension. */
enum class KIOFileType {
    /**
     * Other is for files none of the four kinds match.
     */
    Photo, Video, Audio, Document, Other
}
