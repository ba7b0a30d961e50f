/*
 * Converts Notification objects to and from JSON with Moshi, mapping mostly snake_case JSON keys
 * to the model's properties. Six delegate adapters are built once from the Moshi instance. They
 * handle plain strings, the notification type, content types, the seen state and the nested
 * context. fromJson fills nullable locals by option index and then builds the object, enforcing
 * five required fields: uid, type, actor_id, created_timestamp and seen_state. toJson writes all
 * sixteen keys in options order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NotificationJsonAdapter(moshi: Moshi) : JsonAdapter<Notification>() {
    /**
     * Positions 0 to 15 must line up with the when branches in fromJson. These are the JSON keys,
     * not the Kotlin property names, and invitationID keeps its own casing unlike the snake_case
     * keys.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "uid",
        "title",
        "type",
        "parent_content_id",
        "parent_content_type",
        "content_type",
        "actor_id",
        "thread_id",
        "created_timestamp",
        "group_id",
        "content_id",
        "seen_state",
        "invitationID",
        "org_id",
        "user_list_id",
        "context"
    )

    /**
     * Used only for the required strings uid, actor_id and created_timestamp. When it returns
     * null, the caller turns that into an error.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "uid")

    /**
     * Serves the eight optional string fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "title")

    private val notificationTypeAdapter: JsonAdapter<NotificationType> =
        moshi.adapter(NotificationType::class.java, emptySet(), "type")

    /**
     * Shared by parent_content_type and content_type.
     */
    private val nullableContentTypeAdapter: JsonAdapter<ContentType?> =
        moshi.adapter(ContentType::class.java, emptySet(), "parentContentType")

    /**
     * Seen state is required, so a null from this adapter is turned into an error by fromJson.
     */
    private val seenStateAdapter: JsonAdapter<SeenState> =
        moshi.adapter(SeenState::class.java, emptySet(), "seenState")

    /**
     * The nested context object's adapter comes from the Moshi instance, and a null or absent
     * context is allowed.
     */
    private val nullableNotificationContextAdapter: JsonAdapter<NotificationContext?> =
        moshi.adapter(NotificationContext::class.java, emptySet(), "context")

    /**
     * A capacity of 34 equals 21 prefix characters, 12 for the class name and 1 closing paren.
     */
    override fun toString(): String = buildString(34) {
          append("GeneratedJsonAdapter(").append("Notification").append(')') }

    override fun fromJson(reader: JsonReader): Notification {
        reader.beginObject()
        var uid: String? = null
        var title: String? = null
        var type: NotificationType? = null
        var parentContentId: String? = null
        var parentContentType: ContentType? = null
        var contentType: ContentType? = null
        var actorId: String? = null
        var threadId: String? = null
        var createdTimestamp: String? = null
        var groupId: String? = null
        var contentId: String? = null
        var seenState: SeenState? = null
        var invitationId: String? = null
        var orgId: String? = null
        var userListId: String? = null
        var context: NotificationContext? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A key present with a JSON null fails here via unexpectedNull, which names
                    // both the Kotlin property and the JSON key. For example, {"uid":null} throws
                    // before any later key is read.
                    uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
                }
                1 -> {
                    title = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    type = notificationTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                }
                3 -> {
                    parentContentId = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    parentContentType = nullableContentTypeAdapter.fromJson(reader)
                }
                5 -> {
                    contentType = nullableContentTypeAdapter.fromJson(reader)
                }
                6 -> {
                    // The error names differ here: the property is actorId and the JSON key is
                    // actor_id.
                    actorId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("actorId", "actor_id", reader)
                }
                7 -> {
                    threadId = nullableStringAdapter.fromJson(reader)
                }
                8 -> {
                    createdTimestamp = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("createdTimestamp", "created_timestamp", reader)
                }
                9 -> {
                    groupId = nullableStringAdapter.fromJson(reader)
                }
                10 -> {
                    contentId = nullableStringAdapter.fromJson(reader)
                }
                11 -> {
                    // An explicit null fails here, but an absent seen_state key is caught later,
                    // at construction.
                    seenState = seenStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seenState",
                            "seen_state", reader)
                }
                12 -> {
                    invitationId = nullableStringAdapter.fromJson(reader)
                }
                13 -> {
                    orgId = nullableStringAdapter.fromJson(reader)
                }
                14 -> {
                    userListId = nullableStringAdapter.fromJson(reader)
                }
                15 -> {
                    context = nullableNotificationContextAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The object is closed before construction, so the whole object is consumed even when a
        // required field then turns out missing.
        reader.endObject()
        // Required fields that never appeared throw missingProperty, which is distinct from the
        // unexpectedNull raised for explicit nulls. Named arguments evaluate in written order, so
        // for {"title":"x"} the error reports uid first. Optional fields simply stay null.
        return Notification(
            uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
            title = title,
            type = type ?: throw Util.missingProperty("type", "type", reader),
            parentContentId = parentContentId,
            parentContentType = parentContentType,
            contentType = contentType,
            actorId = actorId ?: throw Util.missingProperty("actorId", "actor_id", reader),
            threadId = threadId,
            createdTimestamp = createdTimestamp ?: throw Util.missingProperty(
                    "createdTimestamp", "created_timestamp", reader),
            groupId = groupId,
            contentId = contentId,
            seenState = seenState ?: throw Util.missingProperty("seenState", "seen_state", reader),
            invitationId = invitationId,
            orgId = orgId,
            userListId = userListId,
            context = context
        )
    }

    override fun toJson(writer: JsonWriter, value_: Notification?) {
        // A null value is rejected outright; callers who want null output need the nullSafe
        // wrapper that the message names.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is written in the same order as the options table, required ones through
        // stringAdapter and the rest through nullable adapters. Nulls appear in the output only if
        // the writer serializes nulls.
        writer.name("uid")
        stringAdapter.toJson(writer, value_.uid)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("type")
        notificationTypeAdapter.toJson(writer, value_.type)
        writer.name("parent_content_id")
        nullableStringAdapter.toJson(writer, value_.parentContentId)
        writer.name("parent_content_type")
        nullableContentTypeAdapter.toJson(writer, value_.parentContentType)
        writer.name("content_type")
        nullableContentTypeAdapter.toJson(writer, value_.contentType)
        writer.name("actor_id")
        stringAdapter.toJson(writer, value_.actorId)
        writer.name("thread_id")
        nullableStringAdapter.toJson(writer, value_.threadId)
        writer.name("created_timestamp")
        stringAdapter.toJson(writer, value_.createdTimestamp)
        writer.name("group_id")
        nullableStringAdapter.toJson(writer, value_.groupId)
        writer.name("content_id")
        nullableStringAdapter.toJson(writer, value_.contentId)
        writer.name("seen_state")
        seenStateAdapter.toJson(writer, value_.seenState)
        // Written as invitationID to match the key that fromJson reads.
        writer.name("invitationID")
        nullableStringAdapter.toJson(writer, value_.invitationId)
        writer.name("org_id")
        nullableStringAdapter.toJson(writer, value_.orgId)
        writer.name("user_list_id")
        nullableStringAdapter.toJson(writer, value_.userListId)
        writer.name("context")
        nullableNotificationContextAdapter.toJson(writer, value_.context)
        writer.endObject()
    }
}
