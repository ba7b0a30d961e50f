/*
 * Holds a JSON object's required flag and thread list, plus an optional timestamp string.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeedResponse(
    val hasMore: Boolean,
    val oldestTimestamp: String?,
    val threads: List<ExpandedThread>
)
