/*
 * Carries a total badge count and per-organization counts, both required when parsed.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrgBadgeCountsResponse(
    val totalBadgeCount: Int,
    val orgCounts: Array<OrgCount>
)
