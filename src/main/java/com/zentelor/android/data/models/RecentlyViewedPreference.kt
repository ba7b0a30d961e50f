/*
 * Holds recently viewed and bookmarked items as two lists, serialized through a generated Moshi
 * adapter.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecentlyViewedPreference(
  val recentlyViewedObjects: List<RecentlyViewedObject>,

  val bookmarkedObjects: List<RecentlyViewedObject>
)
