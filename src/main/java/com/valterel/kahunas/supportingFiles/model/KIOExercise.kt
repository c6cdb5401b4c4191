package com.valterel.kahunas.supportingFiles.model

/**
 * An exercise. (Issue 7 wrote only the members that the exercise video library reads: name, tags
 * as "|a|b|", cover image and video link.)
 */
data class KIOExercise(
    var name: String? = null,
    var tags: String? = null,
    var image: String? = null,
    var video: String? = null
)
