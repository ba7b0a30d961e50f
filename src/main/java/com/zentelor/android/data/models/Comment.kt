/*
 * Models one comment in a thread, with JSON key names mapped through Moshi annotations and the
 * creation timestamp parsed once into milliseconds. The lookup helpers walk the comment and its
 * replies: attachment search recurses through all nested replies, while the author-and-time
 * search, the latest-time scan and the flattened list only go one level down.
 */
package com.zentelor.android.data.models

import android.content.Context
import app.core.TimeFormatKt.formatTimeAgo
import app.core.TimeFormatKt.parseIsoTimestamp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.zentelor.android.data.threadformat.Content

@JsonClass(generateAdapter = true)
data class Comment(
        val uid: String,
        override val attachments: List<Attachment>,
        val contentType: ContentType,
        val plaintext: String?,

        val numComments: Int?,
        val replies: List<Comment>?,

        val reactions: List<Reaction>?,
        val numReactions: Int?,

        val answer: Answer?,
        @Json(name = "document") override val rawDocument: String?,
        @Json(name = "actorID") val actorId: String,
        @Json(name = "createdAt") val createdTimestamp: String,
        @Json(name = "parentID") val parentId: String,
        val parentType: ContentType

) : Content {

    /**
     * Computed once at construction; as a body property it is left out of the data class equals,
     * hashCode and copy parameters.
     */
    val createdTimeMs: Long = parseIsoTimestamp(createdTimestamp)

    fun displayTime(context: Context, shortened: Boolean = false): CharSequence
            = formatTimeAgo(context, createdTimeMs, shortened)

    /**
     * A comment counts as a reply only when its parent is another comment.
     */
    val isReply: Boolean get() = parentType == ContentType.COMMENT

    fun attachment(id: String): RenderableAttachment? {
        // Own attachments are checked before any reply, and the first uid match wins; the call on
        // each reply recurses into deeper replies too.
        attachments.find { it.uid == id }?.let { att -> return att }
        replies?.forEach { reply ->
            reply.attachment(id)?.let { att -> return@attachment att }
        }
        return null
    }

    fun commentByUserAtTime(actorId: String, createdTimeMs: Long) : Comment? {
        // Both the actor and the exact millisecond must match; replies of replies are not
        // searched.
        if(this.actorId == actorId && this.createdTimeMs == createdTimeMs) return this
        return replies?.find {  it.actorId == actorId && it.createdTimeMs == createdTimeMs }
    }

    val latestContentCreationTime: Long
        get() {
            // Starting from the comment's own time means the result is never earlier than it, and
            // null replies simply return it.
            var time = createdTimeMs
            replies?.forEach {
                if(it.createdTimeMs > time) time = it.createdTimeMs
            }
            return time
        }

    /**
     * Built on first access and then kept: this comment first, then the direct replies in list
     * order.
     */
    val flattened: List<Comment> by lazy {
        mutableListOf<Comment>()
                .also {
                    it.add(this)
                    replies?.let { l -> it.addAll(l) }
                }
    }
}
