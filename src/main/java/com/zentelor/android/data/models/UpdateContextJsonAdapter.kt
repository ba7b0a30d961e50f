/*
 * Converts UpdateContext to and from JSON with Moshi, mapping the JSON keys actorIDs and contentID
 * onto the Kotlin properties actorIds and contentId. Four fields are required: a JSON null for one
 * of them raises an unexpected-null error as soon as it is read, and a key that never appears
 * raises a missing-property error after the object ends. The other two fields, contentID and
 * plaintext, stay null when absent. Writing emits all six names in a fixed order using the same
 * adapters that reading uses.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UpdateContextJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateContext>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "actorIDs", "contentID", "contextType", "time",
        "plaintext", "contentType"
    )

    /**
     * The list type is built through Types because a generic List<String> cannot be named by a
     * Class alone; MutableList::class.java gives the java.util.List raw type.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                String::class.java
            ), emptySet(), "actorIds"
        )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "contentId"
    )

    private val contextTypeAdapter: JsonAdapter<ContextType> =
        moshi.adapter(ContextType::class.java, emptySet(), "contextType")

    /**
     * This adapter works on boxed Longs, so a JSON null comes back as null and is caught by the
     * check in fromJson instead of becoming zero.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.java,
        emptySet(), "time"
    )

    private val contentTypeAdapter: JsonAdapter<ContentType> =
        moshi.adapter(ContentType::class.java, emptySet(), "contentType")

    /**
     * Capacity 35 matches the string exactly: 21 prefix characters, 13 for UpdateContext and 1 for
     * the parenthesis.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("UpdateContext").append(')')
    }

    override fun fromJson(reader: JsonReader): UpdateContext {
        // The locals are all nullable even for required fields so that null can mean the key was
        // never seen, which is tested after endObject.
        var actorIds: List<String>? = null
        var contentId: String? = null
        var contextType: ContextType? = null
        var time: Long? = null
        var plaintext: String? = null
        var contentType: ContentType? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> actorIds = listOfStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("actorIds", "actorIDs", reader)
                1 -> contentId = nullableStringAdapter.fromJson(reader)
                2 -> contextType = contextTypeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("contextType", "contextType", reader)
                3 -> time = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("time", "time", reader)
                // The one nullable String adapter serves both contentID and plaintext, since both
                // have the same type.
                4 -> plaintext = nullableStringAdapter.fromJson(reader)
                5 -> contentType = contentTypeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("contentType", "contentType", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each required field left null here was absent from the JSON, because a present JSON null
        // would already have thrown inside the loop.
        return UpdateContext(
            actorIds = actorIds ?: throw Util.missingProperty("actorIds", "actorIDs", reader),
            contentId = contentId,
            contextType = contextType ?: throw Util.missingProperty(
                "contextType",
                "contextType",
                reader
            ),
            time = time ?: throw Util.missingProperty("time", "time", reader),
            plaintext = plaintext,
            contentType = contentType
                ?: throw Util.missingProperty("contentType", "contentType", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UpdateContext?) {
        // Only a null UpdateContext itself is rejected; callers that need to write null must wrap
        // the adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("actorIDs")
        listOfStringAdapter.toJson(writer, value.actorIds)
        writer.name("contentID")
        nullableStringAdapter.toJson(writer, value.contentId)
        writer.name("contextType")
        contextTypeAdapter.toJson(writer, value.contextType)
        writer.name("time")
        longAdapter.toJson(writer, value.time)
        writer.name("plaintext")
        nullableStringAdapter.toJson(writer, value.plaintext)
        writer.name("contentType")
        contentTypeAdapter.toJson(writer, value.contentType)
        writer.endObject()
    }
}
