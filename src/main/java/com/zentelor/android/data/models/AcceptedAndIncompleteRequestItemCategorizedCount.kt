/*
 * Holds an optional total count plus optional per-forum and per-direct-forum counts, each keyed by
 * a string.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AcceptedAndIncompleteRequestItemCategorizedCount(
    val count: Int?,
    val countByForumId: Map<String, Int>?,
    val countByDirectForumId: Map<String, Int>?
)
