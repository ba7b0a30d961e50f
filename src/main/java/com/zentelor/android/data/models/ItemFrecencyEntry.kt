/*
 * Frecency record serialized under the JSON keys visitCounter and lastVisitedDates; a new entry
 * defaults to one visit at the current time.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class ItemFrecencyEntry(
  @Json(name = "visitCounter")
  override var count: Int = 1,
  @Json(name = "lastVisitedDates")
  override var visits: MutableList<Date> = mutableListOf(Date())
) : FrecencyEntry {
  override var reduced = true
}
