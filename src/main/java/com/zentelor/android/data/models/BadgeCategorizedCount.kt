/*
 * Moshi-serialised counts: a nullable total plus two nullable String-to-Int maps, any of which may
 * be absent.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BadgeCategorizedCount(
    val count: Int?,
    val countByForumId: Map<String, Int>?,
    val countByDirectForumId: Map<String, Int>?
)
