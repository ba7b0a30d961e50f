/*
 * Converts BadgeCountWasUpdated to and from a JSON object with one orgIDs key. fromJson scans
 * every key, passes the orgIDs value to a list adapter built once from Moshi, and skips anything
 * else. toJson always writes the orgIDs key.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BadgeCountWasUpdatedJsonAdapter(moshi: Moshi) : JsonAdapter<BadgeCountWasUpdated>() {
    private val options: JsonReader.Options = JsonReader.Options.of("orgIDs")

    /**
     * The type token describes a List of String. It is requested once here and reused for reading
     * and writing.
     */
    private val nullableListOfNullableStringAdapter: JsonAdapter<List<String?>?> = moshi.adapter(
        Types.newParameterizedType(
            MutableList::class.java,
            String::class.javaObjectType
        ),
        emptySet(),
        "orgIDs"
    )

    override fun toString(): String {
        return buildString(42) {
            append("GeneratedJsonAdapter(")
                .append("BadgeCountWasUpdated")
                .append(')')
        }
    }

    override fun fromJson(reader: JsonReader): BadgeCountWasUpdated {
        var orgIDs: List<String?>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If orgIDs repeats, the last occurrence wins. If it is absent, orgIDs stays null.
                0 -> orgIDs = nullableListOfNullableStringAdapter.fromJson(reader)
                -1 -> {
                    // An unknown name is not consumed by selectName, so it is skipped along with
                    // its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BadgeCountWasUpdated(
            orgIDs
        )
    }

    override fun toJson(writer: JsonWriter, value_: BadgeCountWasUpdated?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("orgIDs")
        nullableListOfNullableStringAdapter.toJson(writer, value_.orgIDs)
        writer.endObject()
    }
}
