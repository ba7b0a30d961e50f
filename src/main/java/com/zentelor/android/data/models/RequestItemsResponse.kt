package com.zentelor.android.data.models

import util.formatDayLabel
import util.parseIsoTimestamp

fun RequestItem.isComment(): Boolean = threadId != contentId

/**
 * A null or blank endDate gives "" without parsing.
 */
fun RequestItem.relativeDueDate(): String {
    val raw = endDate ?: return ""
    if (raw.isBlank()) return ""
    val day = formatDayLabel(parseIsoTimestamp(raw))
    return "by $day"
}
