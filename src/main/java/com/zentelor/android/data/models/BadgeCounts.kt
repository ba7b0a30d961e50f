/*
 * Groups two nullable overall badge totals with a nullable list of OrgCount entries.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BadgeCounts(
    val totalBadgeCounts: Int?,
    val totalAcceptedAndIncompleteRequestItemCount: Int?,
    val orgCounts: List<OrgCount>?
)
