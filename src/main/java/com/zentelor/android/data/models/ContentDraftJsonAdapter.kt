/*
 * Converts ContentDraft objects to and from JSON objects whose 17 keys are listed in options, some
 * spelled differently from the Kotlin properties, such as actorID for actorId and document for
 * rawDocument. fromJson gathers each key into a local and rejects explicit nulls for non-null
 * properties. After the object ends, it rejects absent required properties and builds the draft.
 * When both list properties were present it calls the primary constructor directly; otherwise a
 * cached reflective constructor takes a bit mask so the missing lists get their declared defaults.
 * toJson writes every property back under the same keys.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ContentDraftJsonAdapter(moshi: Moshi) : JsonAdapter<ContentDraft>() {
    /**
     * selectName returns a key's index in this list, so the numbers in the when branches of
     * fromJson must stay aligned with this order; adding or moving a key means renumbering them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uid", "title",
            "audienceEmails", "markdownContent", "actorID", "created_timestamp",
            "last_updated_timestamp", "content_type", "contentID", "parent_type", "parent_id",
            "threadID", "plaintext", "document", "orgID", "audienceSpaceID", "audienceUserIDs")

    /**
     * One adapter per value type is shared by every property of that type, so uid, actorID and
     * both timestamp keys all go through this non-null one.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "uid")

    /**
     * Used for every nullable string property, so an explicit JSON null is accepted there and
     * stored as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "title")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "audienceEmails")

    /**
     * Shared by content_type and parent_type; both are required, so fromJson rejects a null from
     * it.
     */
    private val contentTypeAdapter: JsonAdapter<ContentType> = moshi.adapter(ContentType::class.java,
            emptySet(), "contentType")

    /**
     * Set on first use of the mask-taking constructor and reused afterwards; Volatile makes the
     * stored reference visible to other threads, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ContentDraft>? = null

    /**
     * The capacity 34 is the result's length: 21 characters of prefix, 12 of the class name and
     * one closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ContentDraft").append(')')
    }

    /**
     * Each local starts null so that absent keys can be told apart after the loop, and a repeated
     * key simply overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): ContentDraft {
        var uid: String? = null
        var title: String? = null
        var audienceEmails: List<String>? = null
        var markdownContent: String? = null
        var actorId: String? = null
        var createdTimestamp: String? = null
        var lastUpdatedTimestamp: String? = null
        var contentType: ContentType? = null
        var contentId: String? = null
        var parentType: ContentType? = null
        var parentId: String? = null
        var threadId: String? = null
        var plainText: String? = null
        var rawDocument: String? = null
        var orgId: String? = null
        var audienceSpaceId: String? = null
        var audienceUserIds: List<String>? = null
        // A cleared bit marks a defaulted parameter that was read from the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys come back as -1 and are skipped with their values.
            when (reader.selectName(options)) {
                0 -> {
                    uid = stringAdapter.fromJson(reader)
                    if (uid == null) {
                        // An explicit null for a non-null property fails here, reporting the
                        // Kotlin name and the JSON key; an absent key is only caught after the
                        // loop.
                        throw Util.unexpectedNull("uid", "uid", reader)
                    }
                }
                1 -> title = nullableStringAdapter.fromJson(reader)
                2 -> {
                    audienceEmails = listOfStringAdapter.fromJson(reader)
                    if (audienceEmails == null) {
                        throw Util.unexpectedNull("audienceEmails", "audienceEmails", reader)
                    }
                    // Clears bit 2, matching audienceEmails as the third constructor parameter, so
                    // the draft keeps the list from the JSON instead of its default.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> markdownContent = nullableStringAdapter.fromJson(reader)
                4 -> {
                    actorId = stringAdapter.fromJson(reader)
                    if (actorId == null) {
                        throw Util.unexpectedNull("actorId", "actorID", reader)
                    }
                }
                5 -> {
                    createdTimestamp = stringAdapter.fromJson(reader)
                    if (createdTimestamp == null) {
                        throw Util.unexpectedNull("createdTimestamp", "created_timestamp", reader)
                    }
                }
                6 -> {
                    lastUpdatedTimestamp = stringAdapter.fromJson(reader)
                    if (lastUpdatedTimestamp == null) {
                        throw Util.unexpectedNull("lastUpdatedTimestamp", "last_updated_timestamp", reader)
                    }
                }
                7 -> {
                    contentType = contentTypeAdapter.fromJson(reader)
                    if (contentType == null) {
                        throw Util.unexpectedNull("contentType", "content_type", reader)
                    }
                }
                8 -> contentId = nullableStringAdapter.fromJson(reader)
                9 -> {
                    parentType = contentTypeAdapter.fromJson(reader)
                    if (parentType == null) {
                        throw Util.unexpectedNull("parentType", "parent_type", reader)
                    }
                }
                10 -> parentId = nullableStringAdapter.fromJson(reader)
                11 -> threadId = nullableStringAdapter.fromJson(reader)
                12 -> plainText = nullableStringAdapter.fromJson(reader)
                13 -> rawDocument = nullableStringAdapter.fromJson(reader)
                14 -> orgId = nullableStringAdapter.fromJson(reader)
                15 -> audienceSpaceId = nullableStringAdapter.fromJson(reader)
                16 -> {
                    audienceUserIds = listOfStringAdapter.fromJson(reader)
                    if (audienceUserIds == null) {
                        throw Util.unexpectedNull("audienceUserIds", "audienceUserIDs", reader)
                    }
                    // Clears bit 16 for audienceUserIds, the seventeenth parameter. With both
                    // lists read, -1 loses 0x4 and 0x10000 and becomes 0xfffefffb, the value
                    // tested below.
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                -1 -> {
                    // selectName leaves an unmatched name unconsumed, so it must be skipped before
                    // its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both defaulted lists were read, so the plain constructor can be used; the checks below
        // turn absent required keys into missingProperty errors.
        if (mask0 == 0xfffefffb.toInt()) {
            if (uid == null) {
                throw Util.missingProperty("uid", "uid", reader)
            }
            if (actorId == null) {
                throw Util.missingProperty("actorId", "actorID", reader)
            }
            if (createdTimestamp == null) {
                throw Util.missingProperty("createdTimestamp", "created_timestamp", reader)
            }
            if (lastUpdatedTimestamp == null) {
                throw Util.missingProperty("lastUpdatedTimestamp", "last_updated_timestamp", reader)
            }
            if (contentType == null) {
                throw Util.missingProperty("contentType", "content_type", reader)
            }
            if (parentType == null) {
                throw Util.missingProperty("parentType", "parent_type", reader)
            }

            // The list casts hold because each list's bit is cleared only after its null check
            // passed.
            return ContentDraft(
                    uid,
                    title,
                    audienceEmails as List<String>,
                    markdownContent,
                    actorId,
                    createdTimestamp,
                    lastUpdatedTimestamp,
                    contentType,
                    contentId,
                    parentType,
                    parentId,
                    threadId,
                    plainText,
                    rawDocument,
                    orgId,
                    audienceSpaceId,
                    audienceUserIds as List<String>
            )
        } else {
            // Reached when either list key was absent. The lookup targets the constructor with an
            // extra Int mask and a marker parameter, and it is done once and kept in
            // constructorRef.
            val localConstructor = constructorRef ?:
            ContentDraft::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    List::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, ContentType::class.java, String::class.java,
                    ContentType::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                constructorRef = it
            }
            // Required properties are checked inline here. An absent list is passed as null with
            // its mask bit still set, so the constructor substitutes that parameter's default. For
            // example, with only audienceEmails present, mask0 is 0xfffffffb, and bit 16 stays set
            // for audienceUserIds.
            return localConstructor.newInstance(
                    uid ?: throw Util.missingProperty("uid", "uid", reader),
                    title, audienceEmails, markdownContent,
                    actorId ?: throw Util.missingProperty("actorId", "actorID", reader),
                    createdTimestamp ?: throw Util.missingProperty("createdTimestamp", "created_timestamp",
                            reader), lastUpdatedTimestamp ?: throw Util.missingProperty("lastUpdatedTimestamp",
                    "last_updated_timestamp", reader), contentType ?: throw
            Util.missingProperty("contentType", "content_type", reader), contentId,
                    parentType ?: throw Util.missingProperty("parentType", "parent_type", reader),
                    parentId, threadId, plainText, rawDocument, orgId, audienceSpaceId,
                    audienceUserIds, mask0, null) // Constructor marker
        }
    }

    /**
     * Names every property, nullable ones included; whether a null value is actually emitted
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: ContentDraft?) {
        // A null draft is rejected instead of being written as JSON null; callers that need that
        // use the nullSafe wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uid")
        stringAdapter.toJson(writer, value.uid)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("audienceEmails")
        listOfStringAdapter.toJson(writer, value.audienceEmails)
        writer.name("markdownContent")
        nullableStringAdapter.toJson(writer, value.markdownContent)
        writer.name("actorID")
        stringAdapter.toJson(writer, value.actorId)
        writer.name("created_timestamp")
        stringAdapter.toJson(writer, value.createdTimestamp)
        writer.name("last_updated_timestamp")
        stringAdapter.toJson(writer, value.lastUpdatedTimestamp)
        writer.name("content_type")
        contentTypeAdapter.toJson(writer, value.contentType)
        writer.name("contentID")
        nullableStringAdapter.toJson(writer, value.contentId)
        writer.name("parent_type")
        contentTypeAdapter.toJson(writer, value.parentType)
        writer.name("parent_id")
        nullableStringAdapter.toJson(writer, value.parentId)
        writer.name("threadID")
        nullableStringAdapter.toJson(writer, value.threadId)
        writer.name("plaintext")
        nullableStringAdapter.toJson(writer, value.plainText)
        writer.name("document")
        nullableStringAdapter.toJson(writer, value.rawDocument)
        writer.name("orgID")
        nullableStringAdapter.toJson(writer, value.orgId)
        writer.name("audienceSpaceID")
        nullableStringAdapter.toJson(writer, value.audienceSpaceId)
        writer.name("audienceUserIDs")
        listOfStringAdapter.toJson(writer, value.audienceUserIds)
        writer.endObject()
    }
}
