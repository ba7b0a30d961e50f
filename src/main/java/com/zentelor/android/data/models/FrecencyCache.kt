package com.zentelor.android.data.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.LinkedHashMap

/**
 * Frecency cache of visit entries, by item ID and by query.
 */
@JsonClass(generateAdapter = true)
data class FrecencyCache(
  @Json(name = "visitsByIDByQuery")
  val visitsByIdByQuery: MutableMap<String, MutableMap<String, QueryFrecencyEntry>> = LinkedHashMap(),
  @Json(name = "visitsByID")
  val visitsById: MutableMap<String, ItemFrecencyEntry> = LinkedHashMap(),
  @Json(name = "lastPrunedAtStr")
  val lastPrunedAt: String? = null,
)
