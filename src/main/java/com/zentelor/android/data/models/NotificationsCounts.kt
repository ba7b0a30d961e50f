/*
 * Holds unseen activity counts and a badge count, each defaulting to zero when its JSON key is
 * absent.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationsCounts(
    val unseenLikesCount: Int = 0,
    val unseenNonLikesCount: Int = 0,
    val unseenActivityCount: Int = 0,
    val badgeCount: Int = 0
)
