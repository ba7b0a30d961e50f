/*
 * Carries a nullable list of org ID strings, whose entries are nullable too.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BadgeCountWasUpdated(
    val orgIDs: List<String?>?
)
