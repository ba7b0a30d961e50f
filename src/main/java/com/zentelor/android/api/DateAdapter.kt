/*
 * Moshi adapter that maps ISO timestamp strings to Date and back, passing through the epoch
 * milliseconds held in Date.time.
 */
package com.zentelor.android.api

import app.core.TimeFormatKt.formatIsoTimestamp
import app.core.TimeFormatKt.parseIsoTimestamp
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Date
import org.koin.core.component.KoinComponent

class DateAdapter : KoinComponent {

  @FromJson
  fun fromJson(json: String): Date = Date(parseIsoTimestamp(json))

  @ToJson
  fun toJson(date: Date): String = formatIsoTimestamp(date.time)
}
