/*
 * Bundles client properties with a list of LogReport events under the JSON keys clientProperties
 * and events.
 */
package com.zentelor.android.data.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class LogReportsRequest(
  @Json(name = "clientProperties")
  val clientProperties: ClientProperties,
  @Json(name = "events")
  val events: List<LogReport>
)
