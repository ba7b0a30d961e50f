package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

/**
 * Response from the follow-ups API.
 * Contains paginated follow-ups and pagination information.
 */
@JsonClass(generateAdapter = true)
data class FollowUpResponse(
  val followUps: List<FollowUp>,
  val hasMore: Boolean,
  val oldestTimestamp: String?,
)
