/*
 * Extension helpers derive display facts from a RequestItem without changing it.
 */
package com.zentelor.android.data.models

import app.core.TimeFormatKt.formatDayLabel
import app.core.TimeFormatKt.parseIsoTimestamp

fun RequestItem.isComment(): Boolean = threadId != contentId

fun RequestItem.relativeDueDate(): String {
    // A null or blank endDate returns an empty label and is never parsed.
    val raw = endDate ?: return ""
    if (raw.isBlank()) return ""
    val day = formatDayLabel(parseIsoTimestamp(raw))
    return "by $day"
}
