/*
 * Maps each thread field to the JSON key the API uses, and builds ready-made key lists from those
 * mappings. Each constant's key comes from its Moshi @Json annotation, read back by reflection in
 * jsonValue; OTHER has no annotation and uses its own name. The companion lists call jsonValue
 * once per entry when the class first initializes, so the field sets follow the annotations.
 */
package com.zentelor.android.data.models

import app.api.JsonEnumName
import com.squareup.moshi.Json

/**
 * [ThreadField] is a collection of all the fields a Thread can have.
 *
 * @hide
 */
@JsonEnumName(name = "OTHER")
enum class ThreadField {
    @Json(name = "actorID") ACTOR_ID,
    @Json(name = "attachments") ATTACHMENTS,
    @Json(name = "audienceIDs") AUDIENCE_IDS,
    @Json(name = "comments") COMMENTS,
    @Json(name = "content") CONTENT,
    @Json(name = "contentType") CONTENT_TYPE,
    @Json(name = "createdAt") CREATED_AT,
    @Json(name = "document") DOCUMENT,
    @Json(name = "documentV2") DOCUMENT_V2,
    @Json(name = "drafts") DRAFTS,
    @Json(name = "externalAudienceIDs") EXTERNAL_AUDIENCE_IDS,
    @Json(name = "followUpsByUserIDByContentID") FOLLOW_UPS_BY_USER_ID_BY_CONTENT_ID,
    @Json(name = "groupID") GROUP_ID,
    @Json(name = "isRead") IS_READ,
    @Json(name = "isSeen") IS_SEEN,
    @Json(name = "lastEditedAt") LAST_EDITED_AT,
    @Json(name = "lastEditedByID") LAST_EDITED_BY_ID,
    @Json(name = "likes") LIKES,
    @Json(name = "numAnswers") NUM_ANSWERS,
    @Json(name = "numComments") NUM_COMMENTS,
    @Json(name = "numReactions") NUM_REACTIONS,
    @Json(name = "reactions") REACTIONS,
    @Json(name = "parentID") PARENT_ID,
    @Json(name = "parentType") PARENT_TYPE,
    @Json(name = "participantIDs") PARTICIPANT_IDS,
    @Json(name = "plaintext") PLAINTEXT,
    @Json(name = "seenStatesByUserID") SEEN_STATES_BY_USER_ID,
    @Json(name = "threadID") THREAD_ID,
    @Json(name = "title") TITLE,
    @Json(name = "uid") UID,
    @Json(name = "updateContext") UPDATE_CONTEXT,
    @Json(name = "orgID") ORG_ID,
    @Json(name = "requestItemsByContentID") REQUEST_ITEMS_BY_CONTENT_ID,

    OTHER;

    fun jsonValue(): String {
        val field = javaClass.getField(name)
        val annotation = field.getAnnotation(Json::class.java)
        // Without an annotation the Elvis falls back to toString(), which is the constant name
        // because it is not overridden here.
        return annotation?.name ?: toString()
    }

    /**
     * Evaluated once when the enum class initializes; allKeys follows values() order, so it ends
     * with "OTHER", and expandedFields is the 18 required keys followed by 11 more, 29 in all.
     */
    companion object {
        /** All the keys that can be set on a thread object. */
        val allKeys: List<String> = values().map { it.jsonValue() }

        /** Keys that should be set to make sure common fields are populated. */
        val requiredFields: List<String> =
            listOf(
                    ACTOR_ID,
                    ATTACHMENTS,
                    CREATED_AT,
                    CONTENT_TYPE,
                    DOCUMENT,
                    DOCUMENT_V2,
                    GROUP_ID,
                    IS_READ,
                    NUM_ANSWERS,
                    NUM_COMMENTS,
                    NUM_REACTIONS,
                    PARENT_ID,
                    PARENT_TYPE,
                    PLAINTEXT,
                    TITLE,
                    UID,
                    UPDATE_CONTEXT,
                    ORG_ID
                )
                .map { it.jsonValue() }

        /** The required fields plus the additional expanded fields. */
        val expandedFields: List<String> =
            requiredFields +
                listOf(
                        AUDIENCE_IDS,
                        COMMENTS,
                        DRAFTS,
                        EXTERNAL_AUDIENCE_IDS,
                        FOLLOW_UPS_BY_USER_ID_BY_CONTENT_ID,
                        LAST_EDITED_AT,
                        LIKES,
                        REACTIONS,
                        PARTICIPANT_IDS,
                        SEEN_STATES_BY_USER_ID,
                        REQUEST_ITEMS_BY_CONTENT_ID
                    )
                    .map { it.jsonValue() }
    }
}
