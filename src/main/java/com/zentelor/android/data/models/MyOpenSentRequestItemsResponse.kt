/*
 * Moshi data model holding request items grouped under content-ID keys, a required hasMore flag,
 * and three nullable last-* strings.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MyOpenSentRequestItemsResponse(
    @Json(name = "requestItemsByContentID")
    val requestItemsByContentId: Map<String, List<RequestItem>>,
    val hasMore: Boolean,
    val lastEndAt: String?,
    val lastUID: String?,
    @Json(name = "lastContentID")
    val lastContentId: String?
)
