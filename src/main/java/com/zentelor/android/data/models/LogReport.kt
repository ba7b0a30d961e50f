/*
 * Holds one logged event as a group, a name, string-keyed data and a Long time, with JSON keys
 * identical to the property names.
 */
package com.zentelor.android.data.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class LogReport(
  @Json(name = "eventGroup")
  val eventGroup: String,
  @Json(name = "eventName")
  val eventName: String,
  @Json(name = "eventData")
  val eventData: Map<String, String>,
  @Json(name = "time")
  val time: Long
)
