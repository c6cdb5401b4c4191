// Stand-in for the Gleap feedback SDK (io.gleap, not served here): the ways to open feedback.
package io.gleap

enum class GleapActivationMethod { SHAKE }
