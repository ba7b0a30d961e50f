/*
 * Converts ContentTask.AddComment to and from JSON objects with Moshi, using one delegate adapter
 * per field type. fromJson reads keys in any order and matches them against the options table. It
 * skips unknown keys and rejects JSON null for non-null fields, and it records in a bit mask which
 * defaulted parameters were read. When all of those were read it calls the Kotlin constructor
 * directly; otherwise it reflectively calls the default-argument constructor cached in
 * constructorRef. toJson writes all nine keys in a fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.zentelor.android.data.cache.UID
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "UNUSED_PARAMETER")
class ContentTask_AddCommentJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ContentTask.AddComment>() {
    /**
     * The order of these names fixes the index that selectName returns, so each when branch in
     * fromJson depends on its position here; adding or moving a name means renumbering those
     * branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "uid", "createTimeMs", "status", "pendingAttachmentIds", "documentString", "sessionId",
            "threadId", "parentId", "draftId"
        )

    /**
     * One String adapter serves all five non-null string fields; the name argument only labels the
     * delegate and does not tie it to uid.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "uid")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "createTimeMs")
    private val statusAdapter: JsonAdapter<Status> = moshi.adapter(Status::class.java, emptySet(), "status")
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = 
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), 
            "pendingAttachmentIds")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), 
            "draftId")

    @Volatile
    private var constructorRef: Constructor<ContentTask.AddComment>? = null

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("ContentTask.AddComment").append(')')
        }

    override fun fromJson(reader: JsonReader): ContentTask.AddComment {
        var uid: String? = null
        // Zero is only a placeholder: a missing createTimeMs leaves bit 0x2 set, so the
        // constructor's own default is used instead.
        var createTimeMs: Long = 0L
        var status: Status? = null
        var pendingAttachmentIds: List<String>? = null
        var documentString: String? = null
        var sessionId: String? = null
        var threadId: String? = null
        var parentId: String? = null
        var draftId: String? = null
        // All bits start set, meaning every defaulted parameter is unset. Reading uid,
        // createTimeMs, status or draftId clears bit 0x1, 0x2, 0x4 or 0x100 respectively, each bit
        // matching the parameter's position.
        var _mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values so the reader stays
                    // aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a non-null field throws here, while an absent key
                    // is only caught after the loop.
                    uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid",
                            reader)
                    _mask0 = _mask0 and 0x1.inv()
                }
                1 -> {
                    createTimeMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createTimeMs",
                            "createTimeMs", reader)
                    _mask0 = _mask0 and 0x2.inv()
                }
                2 -> {
                    status = statusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
                            reader)
                    _mask0 = _mask0 and 0x4.inv()
                }
                3 -> {
                    // Reading pendingAttachmentIds clears no mask bit, so it never affects which
                    // constructor is chosen.
                    pendingAttachmentIds = nullableListOfStringAdapter.fromJson(reader)
                    // This is an optional property
                }
                4 -> {
                    // Fields without a mask bit are required, and their absence is reported by
                    // missingProperty when the object is built.
                    documentString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("documentString",
                            "documentString", reader)
                }
                5 -> {
                    sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
                            "sessionId", reader)
                }
                6 -> {
                    threadId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("threadId",
                            "threadId", reader)
                }
                7 -> {
                    parentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("parentId",
                            "parentId", reader)
                }
                8 -> {
                    draftId = nullableStringAdapter.fromJson(reader)
                    // This is an optional property
                    _mask0 = _mask0 and 0x100.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffef8 is -1 with bits 0x1, 0x2, 0x4 and 0x100 cleared. For example, an object with
        // uid, createTimeMs and status but no draftId leaves the mask at 0xfffffff8. That value
        // fails this test and takes the reflective branch, where the still-set bit 0x100 makes the
        // constructor supply draftId's default.
        if (_mask0 == 0xfffffef8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return ContentTask.AddComment(
                uid = uid as UID,
                createTimeMs = createTimeMs,
                status = status as Status,
                pendingAttachmentIds = pendingAttachmentIds,
                documentString = documentString ?: throw Util.missingProperty("documentString", "documentString",
                        reader),
                sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId",
                        reader),
                threadId = threadId ?: throw Util.missingProperty("threadId", "threadId",
                        reader),
                parentId = parentId ?: throw Util.missingProperty("parentId", "parentId",
                        reader),
                draftId = draftId
            )
        } else {
            // The parameter list mirrors the default-argument constructor: the nine properties,
            // then the Int mask and the DefaultConstructorMarker. Any change to AddComment's
            // parameters must be reflected here, or the lookup fails.
            val localConstructor: Constructor<ContentTask.AddComment> =
                this.constructorRef ?:
                ContentTask.AddComment::class.java.getDeclaredConstructor(String::class.java,
                        Long::class.javaPrimitiveType, Status::class.java,
                        List::class.java, String::class.java,
                        String::class.java, String::class.java,
                        String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            // Call constructor.
            // 'null's in our array will be masked anyway because we track a 'mask' value of unset parameters.
            return localConstructor.newInstance(
                uid,
                createTimeMs,
                status,
                pendingAttachmentIds,
                documentString ?: throw Util.missingProperty("documentString", "documentString", reader),
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                threadId ?: throw Util.missingProperty("threadId", "threadId", reader),
                parentId ?: throw Util.missingProperty("parentId", "parentId", reader),
                draftId,
                _mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ContentTask.AddComment?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every property is written under its key in declaration order. pendingAttachmentIds and
        // draftId go through nullable adapters, so a null value is handed to the writer rather
        // than rejected.
        writer.beginObject()
        writer.name("uid")
        stringAdapter.toJson(writer, value_.uid)
        writer.name("createTimeMs")
        longAdapter.toJson(writer, value_.createTimeMs)
        writer.name("status")
        statusAdapter.toJson(writer, value_.status)
        writer.name("pendingAttachmentIds")
        nullableListOfStringAdapter.toJson(writer, value_.pendingAttachmentIds)
        writer.name("documentString")
        stringAdapter.toJson(writer, value_.documentString)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value_.sessionId)
        writer.name("threadId")
        stringAdapter.toJson(writer, value_.threadId)
        writer.name("parentId")
        stringAdapter.toJson(writer, value_.parentId)
        writer.name("draftId")
        nullableStringAdapter.toJson(writer, value_.draftId)
        writer.endObject()
    }
}
