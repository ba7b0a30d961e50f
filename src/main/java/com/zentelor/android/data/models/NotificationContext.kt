/*
 * Holds optional details attached to a notification, such as name and status changes and
 * reactions; any field may be absent.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationContext(
    val updatedName: String?,
    val updatedDescription: String?,
    val previousName: String?,
    val status: String?,
    val previousStatus: String?,
    val reactions: Array<Reaction>?,
)
