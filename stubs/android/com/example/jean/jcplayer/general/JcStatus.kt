// Stands in for JcPlayer's JcStatus (not served): what the player hands its listener; the app reads
// nothing of it.
package com.example.jean.jcplayer.general

class JcStatus
