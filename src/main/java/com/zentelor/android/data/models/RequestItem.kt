/*
 * Holds one request record as an immutable value read from and written to JSON through Moshi, with
 * the @Json names mapping the upper-case ID wire keys to camel-case properties. Only uid,
 * threadId, contentId and actorId are non-null, so those four must be present and non-null in the
 * input.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestItem(
  @Json(name = "UID") val uid: String,
  val uuid: String?,
  @Json(name = "spaceID") val spaceId: String?,
  @Json(name = "directSpaceID") val directSpaceId: String?,
  @Json(name = "orgID") val orgId: String?,
  @Json(name = "threadID") val threadId: String,
  @Json(name = "contentID") val contentId: String,
  @Json(name = "actorID") val actorId: String,
  @Json(name = "receiverID") val receiverId: String?,
  @Json(name = "requestWrapperID") val requestWrapperId: String?,
  @Json(name = "receiverParentID") val receiverParentId: String?,
  val receiverParentType: String?,
  val isAccepted: Boolean?,
  val isDeclined: Boolean?,
  val isClosedByActor: Boolean?,
  val isCompleted: Boolean?,
  val acceptedAt: String?,
  val finishedAt: String?,
  val endDate: String?,
  val timestamp: String?,
  val response: String?,
  val string: String?,
)
