/*
 * Holds drafts, a hasMore flag and an oldestTimestamp string; drafts and the timestamp may be
 * null.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DraftResponse(
    val hasMore: Boolean,
    val oldestTimestamp: String?,
    val drafts: List<ContentDraft>?
)
