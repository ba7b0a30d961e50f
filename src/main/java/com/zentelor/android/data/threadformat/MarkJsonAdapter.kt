/*
 * Reads and writes Mark as a JSON object with a single "type" key, delegating the enum value to
 * Moshi's Mark.Type adapter. No parameter has a default, so no mask or reflective constructor is
 * needed.
 */
package com.zentelor.android.data.threadformat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MarkJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Mark>() {
    /**
     * Index 0 in selectName below refers to "type"; any other key yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type")

    private val typeAdapter: JsonAdapter<Mark.Type> = moshi.adapter(
        Mark.Type::class.java, emptySet(), "type")

    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Mark").append(')')
    }

    /**
     * A repeated "type" key keeps the last value, and unrecognised keys are skipped with their
     * values.
     */
    override fun fromJson(reader: JsonReader): Mark {
        reader.beginObject()
        var type: Mark.Type? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here, which is distinct from an absent key reported
                // after the loop.
                0 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                    "type", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Throws if no "type" key appeared at all.
        return Mark(
            type = type ?: throw Util.missingProperty("type", "type", reader)
        )
    }

    /**
     * Only non-null marks can be written; nullable use needs the adapter's nullSafe() wrapper.
     */
    override fun toJson(writer: JsonWriter, value: Mark?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        typeAdapter.toJson(writer, value.type)
        writer.endObject()
    }
}
