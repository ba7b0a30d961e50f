/*
 * Identifies viewed content by uid and ContentType; Moshi generates its JSON adapter.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecentlyViewedObject(
  val uid: String,
  val type: ContentType
)
