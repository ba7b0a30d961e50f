/*
 * Converts ThreadTemplate objects to and from JSON objects with Moshi. fromJson walks the object's
 * keys and matches each against the options table to pick a branch. It keeps the values in local
 * nullable variables and builds the template only after endObject, so required fields are checked
 * once the whole object has been read. toJson writes the eight fields back in a fixed order under
 * their JSON names, and stores the Kotlin property rawDocument under the key "document". The
 * per-type adapters are fetched once from the Moshi instance at construction and reused for every
 * call.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util

class ThreadTemplateJsonAdapter(moshi: Moshi) : JsonAdapter<ThreadTemplate>() {
    /**
     * The position of each name here is the index selectName returns, so branches 0 to 7 in
     * fromJson must stay in this order; inserting a name shifts every later branch.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "uid",
            "title",
            "creatorID",
            "createdAt",
            "updatedAt",
            "spaceID",
            "document",
            "attachments"
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "uid")

    /**
     * Obtained exactly like stringAdapter; null is rejected only in fromJson, which throws for
     * values read through stringAdapter but accepts null from this one.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "updatedAt")

    private val listOfAttachmentAdapter: JsonAdapter<List<Attachment>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Attachment::class.java),
        emptySet(),
        "attachments"
    )

    /**
     * The capacity 36 is the exact length of the result: 21 characters for the prefix and its
     * parenthesis, 14 for ThreadTemplate and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ThreadTemplate").append(')')
    }

    override fun fromJson(reader: JsonReader): ThreadTemplate {
        var uid: String? = null
        var title: String? = null
        var creatorID: String? = null
        var createdAt: String? = null
        var updatedAt: String? = null
        var spaceID: String? = null
        var rawDocument: String? = null
        var attachments: List<Attachment>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a required field throws at once, naming both the
                    // Kotlin property and the JSON key.
                    uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "uid", "uid",
                        reader
                    )
                }
                1 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "title", "title",
                        reader
                    )
                }
                2 -> {
                    creatorID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "creatorID",
                        "creatorID", reader
                    )
                }
                3 -> {
                    createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "createdAt",
                        "createdAt", reader
                    )
                }
                // updatedAt and spaceID accept null and may be absent; either way they stay null.
                4 -> updatedAt = nullableStringAdapter.fromJson(reader)
                5 -> spaceID = nullableStringAdapter.fromJson(reader)
                6 -> {
                    rawDocument = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "rawDocument", "document", reader
                    )
                }
                7 -> {
                    attachments = listOfAttachmentAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "attachments",
                        "attachments", reader
                    )
                }
                -1 -> {
                    // Unknown keys (selectName returns -1) are consumed along with their values,
                    // so an object like {"uid":"a","extra":{}} reads past extra without error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields that never appeared throw missingProperty here, after the whole object
        // has been consumed.
        return ThreadTemplate(
            uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            creatorID = creatorID ?: throw Util.missingProperty("creatorID", "creatorID", reader),
            createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
            updatedAt = updatedAt,
            spaceID = spaceID,
            rawDocument = rawDocument ?: throw Util.missingProperty("rawDocument", "document", reader),
            attachments = attachments ?: throw Util.missingProperty(
                "attachments",
                "attachments", reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, template: ThreadTemplate?) {
        if (template == null) {
            // Null input is rejected; callers that need null output must wrap this adapter with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uid")
        stringAdapter.toJson(writer, template.uid)
        writer.name("title")
        stringAdapter.toJson(writer, template.title)
        writer.name("creatorID")
        stringAdapter.toJson(writer, template.creatorID)
        writer.name("createdAt")
        stringAdapter.toJson(writer, template.createdAt)
        writer.name("updatedAt")
        // A null updatedAt goes to the writer as a JSON null; whether the name then appears
        // depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, template.updatedAt)
        writer.name("spaceID")
        nullableStringAdapter.toJson(writer, template.spaceID)
        writer.name("document")
        stringAdapter.toJson(writer, template.rawDocument)
        writer.name("attachments")
        listOfAttachmentAdapter.toJson(writer, template.attachments)
        writer.endObject()
    }
}
