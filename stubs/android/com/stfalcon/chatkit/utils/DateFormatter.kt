// Stands in for com.github.stfalcon:chatkit (not served): formats the date headers.
package com.stfalcon.chatkit.utils

import java.util.Date

object DateFormatter {
    fun interface Formatter {
        fun format(date: Date): String
    }
}
