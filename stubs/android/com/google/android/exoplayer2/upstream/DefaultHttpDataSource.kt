// Stands in for ExoPlayer 2's DefaultHttpDataSource (not served): the factory's settings, the user
// agent and the headers every request of the media would carry.
package com.google.android.exoplayer2.upstream

class DefaultHttpDataSource {
    class Factory {
        var userAgent: String? = null
            private set
        var defaultRequestProperties: Map<String, String> = emptyMap()
            private set

        fun setUserAgent(userAgent: String?): Factory = apply { this.userAgent = userAgent }

        fun setDefaultRequestProperties(properties: Map<String, String>): Factory = apply { defaultRequestProperties = HashMap(properties) }
    }
}
