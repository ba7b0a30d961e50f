/*
 * Converts between JSON objects and Answer, whose only field is a required uid string. fromJson
 * throws if uid is missing or read as null, and skips every other key. toJson writes only uid.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AnswerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Answer>() {

    /**
     * Spreading the array into Options keeps the key order aligned with the index 0 branch in
     * fromJson.
     */
    private val options = arrayOf("uid").run {
        JsonReader.Options.of(*this)
    }

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "uid")

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Answer").append(')')
    }

    override fun fromJson(reader: JsonReader): Answer {
        var uid: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null result from the string adapter throws unexpectedNull instead of storing
                // null in uid.
                0 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid",
                    "uid",
                    reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // uid is still null here only when the key never appeared, so missingProperty reports an
        // absent field.
        return Answer(
            uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: Answer?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uid")
        stringAdapter.toJson(writer, value.uid)
        writer.endObject()
    }
}
