/*
 * Frecency record whose JSON names are visitCounter and lastVisitedDates; a new entry starts at
 * one visit dated at its creation.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class QueryFrecencyEntry(
    @Json(name = "visitCounter") override var count: Int = 1,
    @Json(name = "lastVisitedDates") override var visits: MutableList<Date> = mutableListOf(Date())
) : FrecencyEntry {
    override var reduced = false
}
