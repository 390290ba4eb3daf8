/*
 * Formats Date values as short text: ago gives elapsed whole minutes, hours or days, and whenText
 * gives a fixed US-English date and time. Both return an empty string for null.
 */
package com.fensalia.core.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Human relative time: "now", "5m", "3h", "2d" */
object TimeText {
    /** e.g. "now", "5m", "3h", "2d" */
    fun ago(date: Date?, now: Long = System.currentTimeMillis()): String {
        date ?: return ""
        // Integer division floors each unit, so 90 minutes gives "1h". A future date clamps to 0
        // and reads "now".
        val m = ((now - date.time) / 60000).coerceAtLeast(0)
        return when {
            m < 1 -> "now"
            m < 60 -> "${m}m"
            m < 1440 -> "${m / 60}h"
            else -> "${m / 1440}d"
        }
    }

    fun whenText(date: Date?): String {
        date ?: return ""
        return SimpleDateFormat("EEE MMM d, h:mm a", Locale.US).format(date)
    }
}
