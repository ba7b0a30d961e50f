package com.zentelor.android.data.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A follow-up item.
 * Represents a follow-up with optional completion date.
 */
@JsonClass(generateAdapter = true)
data class FollowUp(
  @Json(name = "contentID") val contentId: String,
  @Json(name = "threadID") val threadId: String,
  val completedAt: String?,
  val updatedAt: String,
  val createdAt: String,
) {
  /** Whether this follow-up has been marked complete. */
  val isComplete: Boolean get() = completedAt != null
}
