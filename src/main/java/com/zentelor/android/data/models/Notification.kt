/*
 * Models one notification read by Moshi, with @Json mapping snake_case keys onto properties and
 * nested types handled by their own adapters. createdTimestamp is parsed into milliseconds once,
 * at construction, and displayTime formats that value as relative text using an Android Context.
 */
package com.zentelor.android.data.models

import android.content.Context
import app.core.TimeFormatKt.formatTimeAgo
import app.core.TimeFormatKt.parseIsoTimestamp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Notification(
    val uid: String,
    val title: String?,
    val type: NotificationType,
    @param:Json(name = "parent_content_id") val parentContentId: String?,
    @param:Json(name = "parent_content_type") val parentContentType: ContentType?,
    @param:Json(name = "content_type") val contentType: ContentType?,
    @param:Json(name = "actor_id") val actorId: String,
    @param:Json(name = "thread_id") val threadId: String?,
    @param:Json(name = "created_timestamp") val createdTimestamp: String,
    @param:Json(name = "group_id") val groupId: String?,
    @param:Json(name = "content_id") val contentId: String?,
    @param:Json(name = "seen_state") val seenState: SeenState,
    @param:Json(name = "invitationID") val invitationId: String?,
    @param:Json(name = "org_id") val orgId: String?,
    @param:Json(name = "user_list_id") val userListId: String?,
    val context: NotificationContext?
) {
    @Transient
    val createdTimeMs: Long = parseIsoTimestamp(createdTimestamp)

    /**
     * It reuses the precomputed createdTimeMs instead of parsing the timestamp again.
     */
    fun displayTime(context: Context, shortened: Boolean = false): CharSequence = formatTimeAgo(context, createdTimeMs, shortened)
}
