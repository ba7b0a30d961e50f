/*
 * Describes an update event: who acted, on what content, when, with optional plaintext.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateContext(
    @Json(name = "actorIDs")
    val actorIds: List<String>,
    @Json(name = "contentID")
    val contentId: String?,
    val contextType: ContextType,
    val time: Long,
    val plaintext: String?,
    val contentType: ContentType
) {
    /**
     * Takes the first actor, e.g. ["a","b"] gives "a"; an empty list gives null.
     */
    val actorId: String? get() = if (actorIds.isNotEmpty()) actorIds[0] else null
}
