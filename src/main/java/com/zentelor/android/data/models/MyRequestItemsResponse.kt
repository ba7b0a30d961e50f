/*
 * Moshi data model for a list of request items with hasMore, nullable last-* strings, an optional
 * total, and optional integer counts keyed by space ID.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MyRequestItemsResponse(
    val requestItems: List<RequestItem>,
    val hasMore: Boolean,
    val lastEndAt: String?,
    val lastUID: String?,
    val total: Int?,
    @Json(name = "countBySpaceID")
    val countBySpaceId: Map<String, Int>?,
    @Json(name = "countByDirectSpaceID")
    val countByDirectSpaceId: Map<String, Int>?,
)
