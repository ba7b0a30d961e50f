/*
 * Reads and writes ThreadVersion as a flat JSON object through Moshi. fromJson collects each
 * recognised key into a local variable and ignores unknown keys. After endObject it either builds
 * the version or throws for a required field that never arrived. JSON keys end in an uppercase ID
 * (actorID, restoredFromID, contentID), while the Kotlin properties end in Id. This adapter maps
 * between the two explicitly, so a renamed key must change in the options table, the error calls
 * and toJson together.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

class ThreadVersionJsonAdapter(moshi: Moshi) : JsonAdapter<ThreadVersion>() {
    /**
     * The indices 0 to 5 returned by selectName follow this order and drive the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "uid",
        "actorID",
        "restoredFromID",
        "contentID",
        "title",
        "createdAt"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "uid")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "restoredFromId")

    /**
     * 35 is the exact length of the result: 21 for the prefix, 13 for ThreadVersion and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("ThreadVersion").append(')')
    }

    override fun fromJson(reader: JsonReader): ThreadVersion {
        var uid: String? = null
        var actorId: String? = null
        var restoredFromId: String? = null
        var contentId: String? = null
        var title: String? = null
        var createdAt: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for uid, actorID, contentID, title or createdAt throws immediately;
                // only restoredFromID may be null.
                0 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "uid", "uid",
                    reader
                )
                1 -> actorId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "actorId",
                    "actorID", reader
                )
                2 -> restoredFromId = nullableStringAdapter.fromJson(reader)
                3 -> contentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "contentId",
                    "contentID", reader
                )
                4 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "title", "title",
                    reader
                )
                5 -> createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "createdAt",
                    "createdAt", reader
                )
                -1 -> {
                    // Skipping both the name and the value leaves the reader positioned at the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Error messages name the Kotlin property first and the JSON key second, for example
        // actorId and actorID.
        return ThreadVersion(
            uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
            actorId = actorId ?: throw Util.missingProperty("actorId", "actorID", reader),
            restoredFromId = restoredFromId,
            contentId = contentId ?: throw Util.missingProperty("contentId", "contentID", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader)
        )
    }

    override fun toJson(writer: JsonWriter, version: ThreadVersion?) {
        if (version == null) {
            // Throws rather than writing null; wrap this adapter with nullSafe() to allow null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uid")
        stringAdapter.toJson(writer, version.uid)
        writer.name("actorID")
        stringAdapter.toJson(writer, version.actorId)
        writer.name("restoredFromID")
        nullableStringAdapter.toJson(writer, version.restoredFromId)
        writer.name("contentID")
        stringAdapter.toJson(writer, version.contentId)
        writer.name("title")
        stringAdapter.toJson(writer, version.title)
        writer.name("createdAt")
        stringAdapter.toJson(writer, version.createdAt)
        writer.endObject()
    }
}
